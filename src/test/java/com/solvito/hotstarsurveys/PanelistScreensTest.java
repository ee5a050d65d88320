package com.solvito.hotstarsurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Jobs 5 to 7: main navigation, the main screen and the survey history of a registered panelist. */
@RunWith(RobolectricTestRunner.class)
public class PanelistScreensTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        prefs = TestSupport.context().getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", 0);
        prefs.edit().putBoolean("isRegistered", true).putInt("PanelistID", 42).commit();
    }

    private static Fragment shown(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragement_container);
    }

    private static int imageOf(MainNavigationActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void navigationSwitchesBetweenTheThreeScreens() {
        TestSupport.setOnline(false);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertTrue(shown(activity) instanceof MainScreenFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        navigation.setSelectedItemId(R.id.navigation_terms);
        TestSupport.waitFor(() -> shown(activity) instanceof TermsConditionsFragment);
        navigation.setSelectedItemId(R.id.navigation_surveys_history);
        TestSupport.waitFor(() -> shown(activity) instanceof SurveysHistoryFragment);
        navigation.setSelectedItemId(R.id.navigation_main_screen);
        TestSupport.waitFor(() -> shown(activity) instanceof MainScreenFragment);
    }

    @Test
    public void mainScreenShowsServedEarningsSurveyAndWeek() {
        TestSupport.setOnline(true);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Button go = activity.findViewById(R.id.go_Survey_Button);
        TextView earnings = activity.findViewById(R.id.earning_message_amount);
        TestSupport.waitFor(() -> go.getVisibility() == View.VISIBLE && "₹450".contentEquals(earnings.getText())
                && imageOf(activity, R.id.day7_image) == R.drawable.ic_timer_complete);

        assertEquals("3", ((Button) activity.findViewById(R.id.mySurveysButton)).getText().toString());
        assertEquals("Fill the survey immediately to earn INR ₹225 on first come first serve basis",
                ((TextView) activity.findViewById(R.id.survey_available_message_textview)).getText().toString());
        assertEquals(R.drawable.ic_unlocked, imageOf(activity, R.id.level1plus_image));
        // days 0, 2, 3 and 6 ago finished: day 7 is today
        int[] days = {R.id.day1_image, R.id.day2_image, R.id.day3_image, R.id.day4_image, R.id.day5_image, R.id.day6_image};
        boolean[] finished = {true, false, false, true, true, false};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + (i + 1), finished[i] ? R.drawable.ic_timer_complete : R.drawable.ic_timer_incomplete,
                    imageOf(activity, days[i]));
        }
        assertEquals(450, prefs.getInt("Amount_Earned", 0));
        assertEquals(225, prefs.getInt("Amount_Eligible", 0));
        assertEquals(2, prefs.getInt("Level", 0));
        SimpleDateFormat ist = new SimpleDateFormat("yyyy-MM-dd");
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertTrue(prefs.getBoolean(ist.format(new Date()) + "_timerSubmitted", false));

        go.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://surveys.example/s/SV-103", browse.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        go.performClick();
        TestSupport.waitFor(() -> TestSupport.showsText(activity, "No browser found to open the survey URL web page."));

        activity.findViewById(R.id.mySurveysButton).performClick();
        TestSupport.waitFor(() -> shown(activity) instanceof SurveysHistoryFragment);
    }

    @Test
    public void mainScreenWithoutOpenSurveyOrNetwork() {
        prefs.edit().putInt("PanelistID", 57).putInt("Amount_Earned", 80).commit();
        TestSupport.setOnline(true);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        TestSupport.waitFor(() -> "No active survey found at the moment!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.go_Survey_Button).getVisibility());
        assertEquals("No new survey available",
                ((TextView) activity.findViewById(R.id.survey_available_header_textview)).getText().toString());

        TestSupport.setOnline(false);
        MainNavigationActivity offline = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.showsText(offline, "Sorry, you're offline!"));
        assertEquals("₹0", ((TextView) offline.findViewById(R.id.earning_message_amount)).getText().toString());
    }

    private static ListView history(MainNavigationActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_surveys_history);
        TestSupport.waitFor(() -> shown(activity) instanceof SurveysHistoryFragment);
        return activity.findViewById(R.id.surveyHistoryListView);
    }

    private static String column(ListView list, int row, int columnId) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(columnId)).getText().toString();
    }

    @Test
    public void historyListsHeaderAndServedRows() {
        prefs.edit().putInt("Amount_Earned", 450).commit();
        TestSupport.setOnline(true);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ListView list = history(activity);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        assertEquals("Total rewards earned: ₹450",
                ((TextView) activity.findViewById(R.id.surveyHistoryAmount)).getText().toString());
        assertEquals("Survey Date", column(list, 0, R.id.surveyHistoryColumn1));
        assertEquals("SV-101", column(list, 1, R.id.surveyHistoryColumn2));
        assertEquals("Paid", column(list, 1, R.id.surveyHistoryColumn3));
        assertEquals("2026-11-09", column(list, 1, R.id.surveyHistoryColumn4));
        assertEquals("Unpaid", column(list, 3, R.id.surveyHistoryColumn3));
        assertEquals("225", column(list, 3, R.id.surveyHistoryColumn5));
    }

    @Test
    public void historyKeepsHeaderAloneOnErrorOrOffline() {
        prefs.edit().putInt("PanelistID", 999).commit();
        TestSupport.setOnline(true);
        ListView list = history(Robolectric.buildActivity(MainNavigationActivity.class).setup().get());
        TestSupport.waitFor(() -> "Internal Server Error when fetching latest surveys list".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rewards Won", column(list, 0, R.id.surveyHistoryColumn5));

        TestSupport.setOnline(false);
        ListView offline = history(Robolectric.buildActivity(MainNavigationActivity.class).setup().get());
        assertEquals(1, offline.getAdapter().getCount());
    }
}

/*
 * Robolectric tests of a registered panelist's screens: bottom navigation between the main, terms
 * and survey-history fragments, the main screen filled from the panel servers, and the history
 * list. setUp starts the local servers and marks panelist 42 as registered. Tests that need other
 * replies switch to a panelist ID the servers answer differently, or register their own handler
 * through TestSupport.serve. Handlers can hold back their reply on a CountDownLatch, so a test
 * decides when a response arrives relative to what the screen is doing. waitFor idles the main
 * looper until the expected toast, view or fragment appears.
 */
package com.solvito.hotstarsurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Main navigation, the main screen and the survey history of a registered panelist. */
@RunWith(RobolectricTestRunner.class)
public class PanelistScreensTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        prefs = TestSupport.context().getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", 0);
        prefs.edit().putBoolean("isRegistered", true).putInt("PanelistID", 42).commit();
    }

    /**
     * Returns the fragment now in the navigation container, which tells the test which screen is
     * displayed.
     */
    private static Fragment shown(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragement_container);
    }

    /**
     * Returns the drawable resource an ImageView was set from, so tests compare resource IDs
     * instead of images.
     */
    private static int imageOf(MainNavigationActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits up to 10 s and carries on when that time runs out, so a latch that is never counted
     * down only delays the reply. An interruption becomes an IOException, the type HTTP handlers
     * may throw.
     */
    private static void await(CountDownLatch latch) throws IOException {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Replies 200 with the body once the latch opens; a latch of count 0 replies at once. The
     * content length is the UTF-8 byte count rather than the character count, which differs for
     * text such as ₹.
     */
    private static void send(HttpExchange exchange, String body, CountDownLatch after) throws IOException {
        await(after);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * True when no dialog shown during the test is still showing. An empty list also counts as
     * true.
     */
    private static boolean noDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void navigationSwitchesBetweenTheThreeScreens() {
        // The network is off here, and only which fragment fills the container is checked.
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
        // Waits until the survey button shows, the earnings read ₹450 and the day-7 image is the
        // complete one. The assertions below then run only after the screen has applied its
        // replies.
        TestSupport.waitFor(() -> go.getVisibility() == View.VISIBLE && "₹450".contentEquals(earnings.getText())
                && imageOf(activity, R.id.day7_image) == R.drawable.ic_timer_complete);

        assertEquals("3", ((Button) activity.findViewById(R.id.mySurveysButton)).getText().toString());
        assertEquals("Fill the survey immediately to earn INR ₹225 on first come first serve basis",
                ((TextView) activity.findViewById(R.id.survey_available_message_textview)).getText().toString());
        assertEquals(R.drawable.ic_unlocked, imageOf(activity, R.id.level1plus_image));
        // days 0, 2, 3 and 6 ago finished: day 7 is today
        int[] days = {R.id.day1_image, R.id.day2_image, R.id.day3_image, R.id.day4_image, R.id.day5_image, R.id.day6_image};
        // Day k is 7 − k days ago, so the finished days 6, 3 and 2 days ago land on days 1, 4 and
        // 5.
        boolean[] finished = {true, false, false, true, true, false};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + (i + 1), finished[i] ? R.drawable.ic_timer_complete : R.drawable.ic_timer_incomplete,
                    imageOf(activity, days[i]));
        }
        assertEquals(450, prefs.getInt("Amount_Earned", 0));
        assertEquals(225, prefs.getInt("Amount_Eligible", 0));
        assertEquals(2, prefs.getInt("Level", 0));
        // The timer flag key is today's date formatted in Asia/Kolkata. Near midnight this can
        // differ from the machine's local date.
        SimpleDateFormat ist = new SimpleDateFormat("yyyy-MM-dd");
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertTrue(prefs.getBoolean(ist.format(new Date()) + "_timerSubmitted", false));

        go.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://surveys.example/s/SV-103", browse.getDataString());
        // With activity checks on, starting an intent that no activity handles fails. The second
        // tap therefore reaches the no-browser message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        go.performClick();
        TestSupport.waitFor(() -> TestSupport.showsText(activity, "No browser found to open the survey URL web page."));

        activity.findViewById(R.id.mySurveysButton).performClick();
        TestSupport.waitFor(() -> shown(activity) instanceof SurveysHistoryFragment);
    }

    @Test
    public void mainScreenWithoutOpenSurveyOrNetwork() {
        // Panelist 57 gets the no-active-survey reply.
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

    @Test
    public void badPanelistAndTimerRepliesCloseTheirDialogsAndKeepTheSurvey() {
        // One latch holds back the panelist and timer replies until the survey button is visible,
        // so their failures arrive after the survey is shown.
        CountDownLatch surveyShown = new CountDownLatch(1);
        // The survey reply is sent at once, through a latch already at zero.
        TestSupport.serve("/Root/Surveys/Android/GetLatestSurvey/Panelist/77",
                exchange -> send(exchange, "https://surveys.example/s/SV-103", new CountDownLatch(0)));
        // A level-only object and an empty array are replies these screens treat as failures, each
        // ending in its own failure toast.
        TestSupport.serve("/Root/Panelist/77", exchange -> send(exchange, "{\"level\": 2}", surveyShown));
        TestSupport.serve("/Root/AppTimer/Android/GetPanelistTimerHistory/77", exchange -> send(exchange, "[]", surveyShown));
        prefs.edit().putInt("PanelistID", 77).commit();
        TestSupport.setOnline(true);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        View go = activity.findViewById(R.id.go_Survey_Button);
        TestSupport.waitFor(() -> go.getVisibility() == View.VISIBLE);

        surveyShown.countDown();
        TestSupport.waitFor(() -> ShadowToast.showedToast("Failure when fetching panelist details")
                && ShadowToast.showedToast("Failure when fetching weekly timer history"));
        // Both failures must close their progress dialogs and leave the survey button visible.
        assertTrue(noDialogShown());
        assertEquals(View.VISIBLE, go.getVisibility());
    }

    /**
     * Switches to the history tab and waits for the fragment before returning its list, because
     * the list view exists only once that fragment is in place.
     */
    private static ListView history(MainNavigationActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_surveys_history);
        TestSupport.waitFor(() -> shown(activity) instanceof SurveysHistoryFragment);
        return activity.findViewById(R.id.surveyHistoryListView);
    }

    /**
     * Builds a row view straight from the adapter with no recycled view, so any row can be read
     * without scrolling. Row 0 is the header.
     */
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
        // Four rows: the header plus three served surveys.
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
        // Panelist 999 gets a server error for the survey list, so only the header remains.
        prefs.edit().putInt("PanelistID", 999).commit();
        TestSupport.setOnline(true);
        ListView list = history(Robolectric.buildActivity(MainNavigationActivity.class).setup().get());
        TestSupport.waitFor(() -> "Internal Server Error when fetching latest surveys list".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rewards Won", column(list, 0, R.id.surveyHistoryColumn5));

        // Offline, the adapter holds just the header as soon as the fragment shows.
        TestSupport.setOnline(false);
        ListView offline = history(Robolectric.buildActivity(MainNavigationActivity.class).setup().get());
        assertEquals(1, offline.getAdapter().getCount());
    }

    @Test
    public void historyClosesItsDialogWhenTheBodyBreaksOrTheScreenIsLeftMidRead() {
        // The broken-off body for panelist 78 must end in a failure toast, with the dialog closed
        // and only the header listed.
        TestSupport.serveBrokenOff("/Root/Surveys/Android/GetPanelistSurveys/Panelist/78");
        prefs.edit().putInt("PanelistID", 78).commit();
        TestSupport.setOnline(true);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        // Waits for the main screen's own dialogs to close first, so the later noDialogShown check
        // concerns the history dialog.
        TestSupport.waitFor(PanelistScreensTest::noDialogShown);
        ListView list = history(activity);
        TestSupport.waitFor(() -> "Failure when fetching latest surveys list".equals(ShadowToast.getTextOfLatestToast())
                && noDialogShown());
        assertEquals(1, list.getAdapter().getCount());

        CountDownLatch screenLeft = new CountDownLatch(1);
        // Sends the first byte of "[]", then blocks until the screen is left before sending the
        // second byte, which keeps the response mid-read.
        TestSupport.serve("/Root/Surveys/Android/GetPanelistSurveys/Panelist/79", exchange -> {
            byte[] rows = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, rows.length);
            exchange.getResponseBody().write(rows, 0, 1);
            exchange.getResponseBody().flush();
            await(screenLeft);
            exchange.getResponseBody().write(rows, 1, 1);
            exchange.close();
        });
        prefs.edit().putInt("PanelistID", 79).commit();
        MainNavigationActivity leaving = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        TestSupport.waitFor(PanelistScreensTest::noDialogShown);
        history(leaving);
        // Waits until some thread is inside the history fragment's onResponse, meaning the reply
        // is being read, before leaving the screen.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SurveysHistoryFragment.class.getName())
                        && frame.getMethodName().equals("onResponse"))));
        ((BottomNavigationView) leaving.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_terms);
        // Leaves history for terms while the read is blocked. Releasing the latch then lets the
        // read finish, and the success toast must still follow with no dialog left showing.
        TestSupport.waitFor(() -> shown(leaving) instanceof TermsConditionsFragment);
        screenLeft.countDown();
        TestSupport.waitFor(() -> "Latest Surveys List fetched!".equals(ShadowToast.getTextOfLatestToast()) && noDialogShown());
    }
}

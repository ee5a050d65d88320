/*
 * Robolectric tests of the launch routing: the splash screen routes by registration flag and
 * network state, the no-internet screen's retry button leads on, and the terms screen shows links
 * and an agree button. Each case seeds the registered flag in the panelist preferences and the
 * network state through TestSupport, then builds the activity. It then reads the next started
 * activity from the activity's shadow to check the target class.
 */
package com.solvito.hotstarsurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The splash routing, the no-internet screen and the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    /**
     * Sets the registration flag and network state before the splash activity is created, because
     * those two inputs decide the route. It then advances the main looper one second so delayed
     * routing runs, checks that the splash finished, and returns the intent it started. For
     * example, (false, true) yields the terms screen intent.
     */
    private static Intent splashRoute(boolean registered, boolean online) {
        TestSupport.context().getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", 0)
                .edit().putBoolean("isRegistered", registered).commit();
        TestSupport.setOnline(online);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOnlineOpensTerms() {
        assertEquals(TermsConditions.class.getName(), splashRoute(false, true).getComponent().getClassName());
    }

    @Test
    public void registeredPanelistGoesToMainNavigationEvenOffline() {
        assertEquals(MainNavigationActivity.class.getName(), splashRoute(true, false).getComponent().getClassName());
    }

    @Test
    public void newPanelistOfflineGoesToNoInternetWithTwoToasts() {
        assertEquals(NoInternetActivity.class.getName(), splashRoute(false, false).getComponent().getClassName());
        // The two toasts count from this test alone, and the latest one asks the user to restart
        // with data on.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please restart app with Wifi/Mobile Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noInternetButtonStaysOfflineThenRoutesOnline() {
        TestSupport.setOnline(false);
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        Button retry = findButton(screen);
        retry.performClick();
        // With the network still off, the tap leaves two toasts counted and starts nothing, so the
        // screen stays until the network is back.
        assertEquals("Please connect to a network", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestSupport.setOnline(true);
        retry.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(TermsConditions.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Setting the registered flag moves the retry target from the terms screen to main
        // navigation. This is checked on a new instance.
        TestSupport.context().getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", 0)
                .edit().putBoolean("isRegistered", true).commit();
        NoInternetActivity again = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        findButton(again).performClick();
        assertEquals(MainNavigationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reaches the retry button by position: the second child of the first view under the content
     * root. Any change to the child order of that layout breaks this lookup.
     */
    private static Button findButton(Activity activity) {
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (Button) root.getChildAt(1);
    }

    @Test
    public void termsShowLinksAndAgreeOpensSignIn() {
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        TextView privacy = terms.findViewById(R.id.privacyPolicyHyperlink_textView_in_fragment);
        assertTrue(privacy.getText().toString().contains("Stellar Surveys App's Privacy Policy"));
        assertTrue(privacy.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
        assertTrue(((TextView) terms.findViewById(R.id.IPSOSPanelistAgreement_textView_in_fragment)).getUrls().length == 1);

        terms.findViewById(R.id.agreeButton).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(MobileForm.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }
}

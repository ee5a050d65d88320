/*
 * Robolectric tests of the mobile-number sign-in screen against the local HTTP servers started by
 * TestSupport: a successful registration, server refusals, an unsendable coordinate, and the local
 * checks made before any request. Each test starts from a fresh SDK and an online network. Where
 * needed it grants permissions and feeds a GPS fix, then types a number and taps register. It then
 * waits on the main looper for the toast, dialog or started activity the flow ends in. A success
 * fills the panelist preferences; a failure leaves the panelist unregistered.
 */
package com.solvito.hotstarsurveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by mobile number against the stand-in panel backend, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class MobileFormTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Order matters: the servers start first so requests can reach them. The SDK singletons
        // are then reset so this test's application gets its own database. Only then does the
        // network go online.
        TestSupport.startServers();
        TestSupport.freshSdk();
        TestSupport.setOnline(true);
        prefs = TestSupport.context().getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", 0);
    }

    /**
     * Grants both location and audio permissions, since the register tap asks for both. It then
     * enables GPS and pushes a fix stamped with the current time, so the form has a location to
     * send.
     */
    private static void grantAndLocate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    private static MobileForm tapRegister(MobileForm form, String mobile) {
        ((EditText) form.findViewById(R.id.mobileEditText)).setText(mobile);
        form.findViewById(R.id.appRegisterButton).performClick();
        return form;
    }

    @Test
    public void knownNumberRegistersAndOpensMainNavigation() {
        grantAndLocate(12.97, 77.59);
        MobileForm form = tapRegister(Robolectric.buildActivity(MobileForm.class).setup().get(), "9876543210");
        // The reply arrives asynchronously, so the test idles the looper until an activity start
        // appears instead of checking right after the tap.
        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        assertEquals(MainNavigationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertTrue(prefs.getBoolean("isRegistered", false));
        // These values come from the server's reply for this number: panelist ID 42 and the
        // matching ZaprID. The latitude is stored as the string form of the fix.
        assertEquals(42, prefs.getInt("PanelistID", 0));
        assertEquals("Panelist_ID_42", prefs.getString("ZaprID", null));
        assertEquals("Asha Rao", prefs.getString("Name", null));
        assertEquals(2, prefs.getInt("Gender", 0));
        assertEquals("9876543210", prefs.getString("Mobile", null));
        assertEquals("12.97", prefs.getString("Latitude", null));
        // Only the shape of the date is checked (two digits, two digits, four digits, then a
        // time), because the actual value depends on the clock.
        assertTrue(prefs.getString("CurrentRegistrationDate", "").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // the tap also started the SDK
        assertTrue(ConfigDbHelper.getInstance(form).optBoolean("is_sdk_alive", false));
    }

    @Test
    public void serverRefusalsToastTheirTextAndStay() {
        grantAndLocate(12.97, 77.59);
        MobileForm form = Robolectric.buildActivity(MobileForm.class).setup().get();
        TextView restriction = form.findViewById(R.id.unauthorizedTextView);
        assertFalse(restriction.isShown());

        // An unregistered number only toasts the server's text, and the restriction banner stays
        // hidden.
        tapRegister(form, "9111111111");
        TestSupport.waitFor(() -> "Mobile number 9111111111 is not registered with the panel".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(restriction.isShown());

        // A restricted panelist also makes the banner visible, and nothing is saved or started.
        tapRegister(form, "9000000007");
        TestSupport.waitFor(() -> "Panelist 9000000007 is restricted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, restriction.getVisibility());
        assertTrue(restriction.getText().toString().startsWith("You are restricted from logging into Stellar Surveys"));
        assertFalse(prefs.getBoolean("isRegistered", true));
        assertNull(shadowOf(form).getNextStartedActivity());

        // A 2xx reply that breaks off mid-body must end in the connectivity toast, with the
        // progress dialog closed.
        TestSupport.serveBrokenOff("/Root/Panelist/Android/Mobile/9000000099");
        tapRegister(form, "9000000099");
        TestSupport.waitFor(() -> "Please assure proper internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void coordinatesThatCannotBeSentAreABadRequest() {
        // A NaN latitude leads to the bad-request toast, with no registration and no navigation.
        grantAndLocate(Double.NaN, 77.59);
        MobileForm form = tapRegister(Robolectric.buildActivity(MobileForm.class).setup().get(), "9876543210");
        TestSupport.waitFor(() -> "Bad Request.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("isRegistered", true));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void localChecksRunInOrderBeforeAnyRequest() {
        // permissions missing: toast and the permission dialog
        MobileForm form = tapRegister(Robolectric.buildActivity(MobileForm.class).setup().get(), "9876543210");
        assertEquals("Proceed with permissions enabled: Record Audio & Location", ShadowToast.getTextOfLatestToast());
        assertMessage("The app requires Microphone");

        // permissions granted, both providers off, no location yet, short number
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Permissions are granted, but both providers are off and the number has five digits. One
        // tap shows both the GPS dialog and the length toast, so both checks run before any
        // network check.
        tapRegister(form, "98765");
        assertMessage("Please enable GPS/Location through settings.");
        assertEquals("Not a 10 digit mobile number", ShadowToast.getTextOfLatestToast());

        // Once the number and location settings are dealt with, the offline state is reported as
        // on-screen text rather than as a toast.
        TestSupport.setOnline(false);
        tapRegister(form, "9876543210");
        TestSupport.waitFor(() -> TestSupport.showsText(form, "Sorry, you're offline!"));

        TestSupport.setOnline(true);
        // Back online, with no fix ever simulated, the missing-location check stops the tap and
        // nothing is started.
        tapRegister(form, "9876543210");
        assertEquals("App has not obtained location yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Checks that the latest dialog is showing and that its trimmed message starts with the given
     * text.
     */
    private static void assertMessage(String start) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.trim().startsWith(start));
    }
}

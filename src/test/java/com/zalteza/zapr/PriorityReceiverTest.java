/*
 * Drives PriorityReceiver with priority broadcasts from other packages and from the app itself,
 * then checks the results. It looks at the priorities stored in the priority_prefs_packages
 * preferences and at whether the receiver answered with a broadcast of its own. It also checks the
 * AlarmManager alarm for PRIORITY_START_DATA_SDK_SERVICE_ACTION and what firing that alarm does,
 * either a START broadcast or ACTION_LOW_PRIORITY_OR_NO_PERM. setUp marks the SDK alive and
 * registered in a fresh config database.
 */
package com.zalteza.zapr;

import static com.solvito.hotstarsurveys.TestSupport.context;
import static com.solvito.hotstarsurveys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.solvito.hotstarsurveys.TestSupport;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Priority between apps that carry the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PriorityReceiverTest {

    private ConfigDbHelper db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        db = TestSupport.freshSdk();
        db.put("is_sdk_alive", true);
        db.put("registered", true);
        alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The explicit class name delivers the broadcast straight to PriorityReceiver.
     */
    private static void priorityFrom(String packageName, int priority) {
        context().sendBroadcast(new Intent(PriorityReceiver.PRIORITY_BROADCAST_ACTION)
                .setClassName(context(), PriorityReceiver.class.getName())
                .putExtra(PriorityReceiver.PARAM_PACKAGE, packageName)
                .putExtra(PriorityReceiver.PARAM_PRIORITY, priority));
    }

    /**
     * Counts every broadcast the app context has sent during the test, including those the test
     * itself sends through priorityFrom.
     */
    private static int sent(String action) {
        int count = 0;
        for (Intent intent : shadowOf(context()).getBroadcastIntents()) {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private String lastEventAction() {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT action FROM events ORDER BY _id DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void comparePriorityPrefersHigherThenTheLaterPackageName() {
        // comparePriority returns true when the first package wins: the higher priority wins, and
        // on equal priorities the package name later in order wins, so "z.app" beats "a.app" at 5.
        assertTrue(PriorityReceiver.comparePriority("a.app", 2, "z.app", 1));
        assertFalse(PriorityReceiver.comparePriority("z.app", 1, "a.app", 2));
        assertTrue(PriorityReceiver.comparePriority("z.app", 5, "a.app", 5));
        assertFalse(PriorityReceiver.comparePriority("a.app", 5, "z.app", 5));
    }

    @Test
    public void lowerPriorityIsStoredAndAnsweredWhichSetsTheStartAlarm() {
        // A sender at priority 100 loses to this app, so the receiver should store the value,
        // answer it and schedule the start alarm.
        priorityFrom("com.other.app", 100);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Two broadcasts are expected: the test's own and the receiver's answer.
        assertEquals(2, sent(PriorityReceiver.PRIORITY_BROADCAST_ACTION));
        assertEquals(100, context().getSharedPreferences("priority_prefs_packages", 0).getInt("com.other.app", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(PriorityReceiver.PRIORITY_START_DATA_SDK_SERVICE_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The start alarm must lie more than 10 seconds ahead.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 10000);
    }

    @Test
    public void higherPriorityIsStoredNotAnsweredAndStopsTheDataSdkAtTheAlarm() throws Exception {
        // The thread count is taken before the five receivers run; the check below allows at most
        // one new thread for all of them.
        int threads = Thread.activeCount();
        // as the system does, each broadcast reaches a new receiver; they share one worker thread
        for (int i = 0; i < 5; i++) {
            new PriorityReceiver().onReceive(context(), new Intent(PriorityReceiver.PRIORITY_BROADCAST_ACTION)
                    .putExtra(PriorityReceiver.PARAM_PACKAGE, "com.other.app")
                    .putExtra(PriorityReceiver.PARAM_PRIORITY, 200000));
        }
        waitFor(() -> context().getSharedPreferences("priority_prefs_packages", 0).contains("com.other.app"));
        // The sleep gives work still queued after the preference write time to run before the
        // checks that nothing was scheduled or sent.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, sent(PriorityReceiver.PRIORITY_BROADCAST_ACTION));
        assertTrue(Thread.activeCount() <= threads + 1);

        // With a higher priority stored, the start action must give ACTION_LOW_PRIORITY_OR_NO_PERM
        // and no START.
        context().sendBroadcast(new Intent(PriorityReceiver.PRIORITY_START_DATA_SDK_SERVICE_ACTION)
                .setClassName(context(), PriorityReceiver.class.getName()));
        waitFor(() -> sent("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM") == 1);
        assertEquals(0, sent("z.broadcast.action.START"));
    }

    @Test
    public void ownBroadcastSetsTheAlarmOncePer15Seconds() throws Exception {
        // The app's own package name sets the start alarm and records alarm_set_timestamp in
        // priority_prefs_time.
        priorityFrom(context().getPackageName(), 90000);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        long setAt = context().getSharedPreferences("priority_prefs_time", 0).getLong("alarm_set_timestamp", 0);
        // Removing the alarm means the null check below can only pass if the second broadcast sets
        // no new one.
        alarms.getNextScheduledAlarm();

        priorityFrom(context().getPackageName(), 90000);
        Thread.sleep(200);
        waitFor(() -> true);
        // The second broadcast falls within 15 seconds of the first, so no alarm is set and the
        // stored timestamp stays the same.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(setAt, context().getSharedPreferences("priority_prefs_time", 0).getLong("alarm_set_timestamp", 0));
    }

    @Test
    public void alarmStartsTheDataSdkOrStopsItAndClearsWhatWasStored() throws Exception {
        priorityFrom(context().getPackageName(), 90000);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Fires the alarm's PendingIntent directly, since Robolectric does not advance the clock
        // to the trigger time.
        alarms.getNextScheduledAlarm().operation.send();
        waitFor(() -> sent("z.broadcast.action.START") == 1);
        waitFor(() -> "action_start".equals(lastEventAction()));
        // Starting the data SDK must remove the stored alarm timestamp, so the next own broadcast
        // can set the alarm again.
        assertFalse(context().getSharedPreferences("priority_prefs_time", 0).contains("alarm_set_timestamp"));

        // Opting out turns the same alarm action into a stop: ACTION_LOW_PRIORITY_OR_NO_PERM is
        // sent and an action_destroy event is stored.
        db.put("is_user_opted_in", false);
        context().sendBroadcast(new Intent(PriorityReceiver.PRIORITY_START_DATA_SDK_SERVICE_ACTION)
                .setClassName(context(), PriorityReceiver.class.getName()));
        waitFor(() -> sent("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM") == 1);
        waitFor(() -> "action_destroy".equals(lastEventAction()));
    }
}

/*
 * Runs the SDK's start paths with the test servers up, the device online and a fresh config
 * database. The paths are constructing Zapr, the system broadcasts the receiver handles, and the
 * config job. Results are read from the jobs pending in the scheduler, from the AlarmManager
 * shadow and from config keys. A device is registered only after a sync job of SYNC_TYPE 0 has
 * run, and only then does the delayed start schedule config and periodic sync work of SYNC_TYPE 1.
 */
package com.zalteza.zapr;

import static com.solvito.hotstarsurveys.TestSupport.context;
import static com.solvito.hotstarsurveys.TestSupport.pendingJob;
import static com.solvito.hotstarsurveys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;

import com.solvito.hotstarsurveys.TestSupport;
import com.zalteza.zapr.acrsdk.Zapr;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.jobSchedulers.ConfigJobService;
import com.zalteza.zapr.basedatasdk.jobSchedulers.SyncJobService;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The SDK's start, its broadcasts, registration and sync, and the config update. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartAndSyncTest {

    /**
     * One minute in milliseconds; the interval checks are written as multiples of it.
     */
    private static final long MINUTE = 60 * 1000L;
    private ConfigDbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        TestSupport.setOnline(true);
        db = TestSupport.freshSdk();
    }

    private void send(String action) {
        context().sendBroadcast(new Intent(action).setPackage(context().getPackageName()));
    }

    /**
     * Sets the two flags that let a broadcast go past the registration path to the scheduling
     * under test.
     */
    private void aliveAndRegistered() {
        db.put("is_sdk_alive", true);
        db.put("registered", true);
    }

    @Test
    public void zaprRegistersANewDeviceThroughTheSyncJobThenStartsDelayed() throws Exception {
        // The constructor should mark the SDK alive and queue an immediate sync job, while
        // registered stays false until that job has run.
        new Zapr(context());
        assertTrue(db.optBoolean("is_sdk_alive", false));
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_IMMEDIATE) != null);
        JobInfo registration = pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_IMMEDIATE);
        // SYNC_TYPE 0 marks the immediate job as registration.
        assertEquals(0, registration.getExtras().getInt(SyncService.SYNC_TYPE));
        assertFalse(db.optBoolean("registered", false));

        // Runs the queued job in the test; the registration request goes to the test server, which
        // should set registered.
        TestSupport.runJob(SyncJobService.class, registration);
        waitFor(() -> db.optBoolean("registered", false));
        // the delayed start that follows fetches the config and sets the periodic work
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.CONFIG_JOB_ID) != null && pendingJob(2222) != null
                && pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC) != null);
        // Job 2222 carries its type under the literal key "SYNC_TYPE", with value 1.
        assertEquals(1, pendingJob(2222).getExtras().getInt("SYNC_TYPE"));
    }

    @Test
    public void zaprOnARegisteredDeviceSendsTheInitialStart() {
        db.put("registered", true);
        new Zapr(context());
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC) != null);
        JobInfo sync = pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC);
        // 360 minutes gives the six-hour periodic sync.
        assertEquals(360 * MINUTE, sync.getIntervalMillis());
        assertEquals(1, sync.getExtras().getInt(SyncService.SYNC_TYPE));
        // A registered device gets no immediate registration job.
        assertNull(pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_IMMEDIATE));
    }

    @Test
    public void bootOnAnUnregisteredDeviceStartsRegistration() {
        // Alive but not registered, so boot must lead to a registration job of SYNC_TYPE 0.
        db.put("is_sdk_alive", true);
        send(Intent.ACTION_BOOT_COMPLETED);
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_IMMEDIATE) != null);
        assertEquals(0, pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_IMMEDIATE).getExtras().getInt(SyncService.SYNC_TYPE));
    }

    @Test
    public void packageReplacedSetsTheSixHourSync() {
        aliveAndRegistered();
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC) != null);
        assertEquals(6 * 60 * MINUTE, pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC).getIntervalMillis());
    }

    @Test
    public void powerConnectedSetsTheSyncAlarmFromTheStoredFrequency() {
        aliveAndRegistered();
        // sync_freq is read in minutes: 120 becomes an alarm interval of 120 * 60000 = 7,200,000
        // ms.
        db.put("sync_freq", 120);
        send(Intent.ACTION_POWER_CONNECTED);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must repeat at the stored frequency and target SyncService with SYNC_TYPE 1.
        assertEquals(120 * MINUTE, alarm.getIntervalMs());
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(1, sync.getIntExtra(SyncService.SYNC_TYPE, -1));
    }

    @Test
    public void optedOutOrStoppedDeviceOnlyFetchesConfig() {
        aliveAndRegistered();
        // When opted out, the initial start should schedule only the six-hourly config job and no
        // periodic sync.
        db.put("is_user_opted_in", false);
        send(BaseSDKBroadcastReceiver.ACTION_INITIAL_START);
        waitFor(() -> pendingJob(BaseDataSDKJobUtils.CONFIG_JOB_ID) != null);
        assertNull(pendingJob(BaseDataSDKJobUtils.SYNC_JOB_ID_PERIODIC));
        assertEquals(360 * MINUTE, pendingJob(BaseDataSDKJobUtils.CONFIG_JOB_ID).getIntervalMillis());
    }

    @Test
    public void configJobStoresTheServedSettings() throws Exception {
        // No config job is pending here, so the test builds one with CONFIG_JOB_ID and runs the
        // service on it directly.
        TestSupport.runJob(ConfigJobService.class, new JobInfo.Builder(BaseDataSDKJobUtils.CONFIG_JOB_ID,
                new android.content.ComponentName(context(), ConfigJobService.class)).build());
        waitFor(() -> db.optString("settings_json", null) != null);
        // These are the values the test config server is expected to serve, and
        // config_server_access_time records when it was reached.
        assertEquals(240, db.optLong("sync_freq", 0));
        assertEquals(95000, db.optInt("sdk_priority", 0));
        assertEquals("none", db.optString("log_level", null));
        assertTrue(db.optLong("config_server_access_time", 0) > 0);
    }
}

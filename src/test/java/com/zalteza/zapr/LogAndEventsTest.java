/*
 * Checks the SDK's Log class and its event storage. Log's level gates logcat output under the tag
 * ZaprSDK and also gates writes to per-name log files in the app's files directory. The level can
 * come from a stored log_level, a level string or the device's loggable setting. Events and an
 * uncaught crash must land in the events table, and the crash must then pass to the previous
 * default handler. The level and shouldWriteToLogFile are static, so setUp and tearDown reset them
 * to keep one test's settings out of the next.
 */
package com.zalteza.zapr;

import static com.solvito.hotstarsurveys.TestSupport.context;
import static com.solvito.hotstarsurveys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.solvito.hotstarsurveys.TestSupport;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** The SDK's log levels, log files and events. */
@RunWith(RobolectricTestRunner.class)
public class LogAndEventsTest {

    private ConfigDbHelper db;

    @Before
    public void setUp() {
        db = TestSupport.freshSdk();
        Log.setLogLevel(Log.LOG_LEVEL.none);
        Log.shouldWriteToLogFile = false;
    }

    @After
    public void tearDown() {
        Log.setLogLevel(Log.LOG_LEVEL.none);
        Log.shouldWriteToLogFile = false;
    }

    /**
     * Returns "" when the file does not exist, so a log that was never written compares equal to
     * an empty one.
     */
    private static String logFile(String name) throws Exception {
        File file = new File(context().getFilesDir(), name + ".log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /**
     * The stored log_level of debug should make the initial-start broadcast switch on file
     * logging, and the receiver then records its own receipt in init.log.
     */
    @Test
    public void storedDebugLevelMakesTheReceiversWriteTheirLogFile() throws Exception {
        db.put("is_sdk_alive", true);
        db.put("registered", true);
        db.put("log_level", "debug");
        context().sendBroadcast(new Intent(BaseSDKBroadcastReceiver.ACTION_INITIAL_START).setPackage(context().getPackageName()));
        waitFor(() -> Log.shouldWriteToLogFile);
        // Any read failure counts as not yet, so waitFor keeps polling instead of the test failing
        // on an exception.
        waitFor(() -> {
            try {
                return logFile("init").contains("BaseSDKBroadcastReceiver: Broadcast: ACTION_INITIAL_START / ACTION_BOOTUP");
            } catch (Exception e) {
                return false;
            }
        });
        Log.e("Tag", "shown at debug");
        assertTrue(ShadowLog.getLogsForTag("ZaprSDK").get(0).msg.contains("shown at debug"));
    }

    @Test
    public void levelsGateLogcatAndTheFile() throws Exception {
        // At level none, neither the file nor logcat may receive anything.
        new Log(context(), "sync").writeLogToFile("Tag", "not written");
        Log.e("Tag", "not shown");
        assertEquals("", logFile("sync"));
        assertTrue(ShadowLog.getLogsForTag("ZaprSDK").isEmpty());

        assertSame(Log.LOG_LEVEL.verbose, Log.getLogLevelValueForString("verbose"));
        // A string that names no level maps to none rather than failing.
        assertSame(Log.LOG_LEVEL.none, Log.getLogLevelValueForString("loud"));

        // Making ZaprSDK loggable at DEBUG should lead checkAndSetOnDeviceLogLevel to raise the
        // SDK level from none.
        ShadowLog.setLoggable("ZaprSDK", android.util.Log.DEBUG);
        Log.checkAndSetOnDeviceLogLevel(context());
        new Log(context(), "sync").writeLogToFile("Tag", "first");
        new Log(context(), "sync").writeLogToFile("Tag", "second");
        // Two separate Log instances must both append to sync.log, one line each, ending in "Tag:
        // message". The (?s) flag lets .* run across the line breaks.
        assertTrue(logFile("sync").matches("(?s).* Tag: first\n.* Tag: second\n"));
        Log.printStackTrace(new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogsForTag("ZaprSDK").get(0).throwable instanceof IllegalStateException);
    }

    @Test
    public void eventsAndCrashesAreKeptThenHandedOn() {
        // buildEventForDebug is expected to store the event with a time and no stack trace, as the
        // first row checked below shows.
        EventsManager.getInstance(context()).logEvent(new Event.EventBuilder().setEvent("base_data").setAction("action_start").buildEventForDebug());

        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler replaces the default one so the test can see that the SDK handler
        // passes the same throwable on. The finally block restores the original so later tests
        // keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            RuntimeException crash = new RuntimeException("crash");
            EventsUncaughtExceptionHandler.getInstance(context()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // Rows come in insertion order by _id: first the logged event, then the crash row, whose
        // action is uncaught_exception and whose stack_trace holds the exception text.
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT event, action, time, stack_trace FROM events ORDER BY _id", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("base_data", cursor.getString(0));
            assertEquals("action_start", cursor.getString(1));
            assertTrue(cursor.getLong(2) > 0);
            assertTrue(cursor.isNull(3));
            cursor.moveToNext();
            assertEquals("uncaught_exception", cursor.getString(1));
            assertTrue(cursor.getString(3).contains("java.lang.RuntimeException: crash"));
        }
    }
}

/*
 * Schedules the SDK's background work through AlarmManager. It sets a one-shot wakeup that
 * delivers the priority start action to PriorityReceiver, and two repeating alarms that start
 * ConfigUpdateService and SyncService. Each alarm has its own request code, and
 * FLAG_UPDATE_CURRENT makes a repeat call for the same alarm refresh its intent instead of adding
 * a second one. ServiceHandler uses the config and sync alarms only when
 * isBuildVersionLessThanOreo is true, and uses BaseDataSDKJobUtils otherwise. When the alarm
 * service is unavailable, nothing is scheduled and nothing is logged.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.Log;

/**
 * The SDK's alarms: the priority receiver's start alarm, and the periodic config and sync alarms
 * used before Android 8.
 */
public class BaseDataSDKAlarmsHandler {

    private static final String TAG = "BaseDataSDKAlarmsHandler";
    /**
     * Request codes are part of a PendingIntent's identity, so each alarm keeps its own;
     * scheduling again with the same code replaces the earlier alarm rather than adding one.
     */
    private static final int PRIORITY_ALARM_REQUEST_CODE = 201;
    private static final int CONFIG_ALARM_REQUEST_CODE = 202;
    private static final int SYNC_ALARM_REQUEST_CODE = 203;

    /**
     * Below API 26 the alarm path is used; from 26 on, startService from the background is
     * restricted, and callers schedule jobs instead.
     */
    public static boolean isBuildVersionLessThanOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * One alarm that sends PRIORITY_START_DATA_SDK_SERVICE_ACTION to PriorityReceiver once the
     * other apps have had time to answer the priority broadcast.
     */
    public static void setPriorityReceiverAlarm(Context context, Log log) {
        Intent intent = new Intent(context, PriorityReceiver.class);
        intent.setAction(PriorityReceiver.PRIORITY_START_DATA_SDK_SERVICE_ACTION);
        // FLAG_IMMUTABLE satisfies the API 31 rule that every PendingIntent declares its
        // mutability; FLAG_UPDATE_CURRENT keeps one PendingIntent for this code and refreshes its
        // intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PRIORITY_ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device, so the delayed start still fires while it sleeps; set
            // is one-shot, and from API 19 the system may deliver it somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + BaseDataSDKConst.DefaultValues.DATA_SDK_SERVICE_START_DELAY_FROM_PRIORITY_RECEIVER,
                    pendingIntent);
            log.writeLogToFile(TAG, "Priority receiver alarm set");
        }
    }

    /**
     * Starts ConfigUpdateService every DEFAULT_CONFIG_ALARM_TIME.
     */
    public static void setConfigAlarm(Context context, Log log) {
        Intent intent = new Intent(context, ConfigUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, CONFIG_ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Plain RTC does not wake the device, so a repeat that falls due during sleep arrives
            // at the next wake; the first run waits CONFIG_ALARM_INITIAL_DELAY_IN_MILLISEC instead
            // of coming at once.
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + BaseDataSDKConst.DefaultValues.CONFIG_ALARM_INITIAL_DELAY_IN_MILLISEC,
                    BaseDataSDKConst.DefaultValues.DEFAULT_CONFIG_ALARM_TIME, pendingIntent);
            log.writeLogToFile(TAG, "Config alarm set");
        }
    }

    /**
     * Runs a type-1 sync through SyncService every syncFreqInMs.
     */
    public static void setSyncAlarm(Context context, Log log, long syncFreqInMs) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(SyncService.ACTION_SYNC);
        // Type 1 is the repeated sync; type 0 is the registration sync, which SyncService follows
        // with the delayed start, so this alarm does not re-register.
        intent.putExtra(SyncService.SYNC_TYPE, 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, SYNC_ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The first run comes one full period after scheduling; e.g. syncFreqInMs 3600000
            // gives runs near now+1h, now+2h, and so on.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + syncFreqInMs, syncFreqInMs,
                    pendingIntent);
            log.writeLogToFile(TAG, "Sync alarm set every " + syncFreqInMs + " ms");
        }
    }
}

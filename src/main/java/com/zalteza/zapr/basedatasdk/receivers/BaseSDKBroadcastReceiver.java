/*
 * Receives SDK and system broadcasts and, on a background thread, picks which sync, config or
 * registration work to schedule from flags kept in the config store. onReceive passes each intent
 * with a non-empty action to one worker thread shared by all receivers. That worker reads four
 * flags (alive, registered, opted in, stop service) and branches on them and on the action.
 * Delayed registration always schedules a registration sync. Other actions do work only when the
 * SDK is alive. On Oreo and later the work goes through JobScheduler; on older versions it goes
 * through services and AlarmManager.
 */
package com.zalteza.zapr.basedatasdk.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;
import com.zalteza.zapr.basedatasdk.handlers.ServiceHandler;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.jobSchedulers.ConfigJobService;
import com.zalteza.zapr.basedatasdk.jobSchedulers.SyncJobService;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseSDKBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BaseSDKBroadcastReceiver";
    /**
     * Custom action strings, compared exactly with the intent's action in the runnable's checks
     * and switch.
     */
    public static final String ACTION_INITIAL_START = "z.broadcast.action.INITIAL_START";
    public static final String ACTION_DELAYED_START = "z.broadcast.action.DELAYED_START";
    public static final String ACTION_DELAYED_REGISTRATION = "z.broadcast.action.DELAYED_REGISTRATION";
    public static final String ACTION_START = "z.broadcast.action.START";
    /**
     * Aliases the platform boot-completed action so it can serve both as a switch case label and
     * in equals checks.
     */
    public static final String ACTION_BOOTUP = Intent.ACTION_BOOT_COMPLETED;

    /**
     * A fixed job id lets each call cancel and replace the pending one-time sync job, so jobs
     * never stack up.
     */
    private static final int SYNC_JOB_ID_FOR_ONE_TIME = 2222;

    /**
     * Static because the system may create a new receiver object for each broadcast; the executor
     * must outlive them all.
     */
    private static ExecutorService executorService;
    /**
     * Reassigned by StartServiceRunnable on the worker thread at the start of each run.
     */
    private Log log;


    public BaseSDKBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Intents that are null or have no action are dropped here, so nothing is queued for
            // them.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                // The application context is passed because the work runs after onReceive has
                // returned.
                startAsync(new StartServiceRunnable(context.getApplicationContext(), intent));
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error while receiving broadcast");
        }
    }

    /**
     * Used only for the delayed-start broadcast, to fetch config once right away before any
     * periodic config scheduling.
     */
    private void triggerConfigActionOneTime(Context context, Log log) {
        log.writeLogToFile(TAG, "triggerConfigActionOneTime");
        ConfigHandler.getInstance(context).handleActionUpdateConfig();
    }

    /**
     * Schedules a single deferred sync request with SYNC_TYPE 1, using JobScheduler on Oreo and
     * later and an RTC alarm on older versions.
     */
    private void triggerSyncActionOneTime(Context context, Log log) {
        log.writeLogToFile(TAG, "triggerSyncActionOneTime");
        if (!BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo()) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling first means a repeated delayed-start broadcast replaces the earlier
                // pending job rather than adding a second one.
                jobScheduler.cancel(SYNC_JOB_ID_FOR_ONE_TIME);
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("SYNC_TYPE", 1);
                // The deadline of 10 * 60 * 1000 = 600,000 ms (ten minutes) makes JobScheduler run
                // the job by then even if its other conditions are not yet met; the latency
                // constant sets the earliest start.
                jobScheduler.schedule(new JobInfo.Builder(SYNC_JOB_ID_FOR_ONE_TIME, new ComponentName(context, SyncJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(BaseDataSDKConst.DefaultValues.MIN_LATENCY_5_MIN)
                        .setOverrideDeadline(10 * 60 * 1000)
                        .setExtras(bundle)
                        .build());
            }


        } else {
            // Builds the same SYNC_TYPE 1 request as the job extras, as an explicit intent to
            // SyncService.
            Intent serviceIntent = new Intent(context, SyncService.class);
            serviceIntent.setAction("ACTION_SYNC");
            serviceIntent.putExtra("SYNC_TYPE", 1);

            // Setting an alarm again for a matching PendingIntent replaces the earlier alarm, so
            // repeated calls leave one pending trigger.
            PendingIntent alarmIntent = PendingIntent.getService(context, 101, serviceIntent, 0);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                // RTC trigger time is absolute, so the 5 minute delay is added to the current time
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + BaseDataSDKConst.DefaultValues.MIN_LATENCY_5_MIN, alarmIntent);
            }


        }

    }

    /**
     * The executor is created lazily under the lock, so it is made only once and shared by every
     * receiver instance. Its single thread runs tasks in the order they arrive.
     */
    protected void startAsync(Runnable runnable) {
        // Locks on the class object because the field is static; an instance lock would not guard
        // it across receivers.
        synchronized (BaseSDKBroadcastReceiver.class) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
        }

        executorService.execute(runnable);
    }

    /**
     * An inner class, so it can assign the outer log field and call the private trigger methods.
     */
    class StartServiceRunnable implements Runnable {

        private Context appContext;
        private Intent appIntent;

        public StartServiceRunnable(Context context, Intent intent) {
            appContext = context;
            appIntent = intent;
        }

        @Override
        public void run() {
            try {
                if (appContext == null || appIntent == null) {
                    return;
                }

                // A fresh Log tagged "init" is made for each broadcast and handed to every handler
                // called below.
                log = new Log(appContext, "init");

                if (appIntent != null && !TextUtils.isEmpty(appIntent.getAction())) {
                    log.writeLogToFile(TAG, "Received Broadcast: " + appIntent.getAction());
                }

                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(appContext);
                // The defaults treat a missing key as not alive, not registered, opted in and not
                // stopped. On an empty store isSDKAlive is false, so only
                // ACTION_DELAYED_REGISTRATION leads to any work.
                boolean isSDKAlive = configDbHelper.optBoolean("is_sdk_alive", false);
                boolean isDeviceRegistered = configDbHelper.optBoolean("registered", false);
                boolean isOptedIn = configDbHelper.optBoolean("is_user_opted_in", true);
                boolean stopService = configDbHelper.optBoolean("stop_service", false);

                if (isSDKAlive) {
                    if (appContext != null) {
                        // Sets the process-wide default uncaught-exception handler, replacing any
                        // earlier one, but only while the SDK is alive.
                        Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(appContext));
                    }
                }

                // Checked before any flag test and followed by a return, so this registration sync
                // (type 0, 0L) is scheduled whatever the stored flags are.
                if (appIntent.getAction() != null && appIntent.getAction().equals(ACTION_DELAYED_REGISTRATION)) {
                    log.writeLogToFile(TAG, "Broadcast: ACTION_DELAYED_REGISTRATION");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        SyncService.startSyncAction(appContext, 0);
                    } else {
                        BaseDataSDKJobUtils.setSyncJobService(appContext, log, 0, 0L);
                    }

                    return;
                }


                // For a delayed start this block fetches config. If the user is also opted in and
                // not stopped, the switch below also handles the same broadcast with a one-time
                // sync and an initial start.
                if (isSDKAlive && isDeviceRegistered && appIntent.getAction() != null && ACTION_DELAYED_START.equals(appIntent.getAction())) {
                    triggerConfigActionOneTime(appContext, log);

                    // Periodic config is scheduled only when its service (before Oreo) or job
                    // (Oreo and later) is not already running, which avoids a duplicate schedule.
                    if (BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo() && !BaseDataSDKUtility.isMyServiceRunning(appContext, ConfigUpdateService.class)) {
                        BaseDataSDKAlarmsHandler.setConfigAlarm(appContext, log);
                    } else if (!BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo() && !BaseDataSDKUtility.isMyServiceRunning(appContext, ConfigJobService.class)) {
                        BaseDataSDKJobUtils.setConfigJobService(appContext, log);
                    }

                }


                // Full handling needs all four flags to allow it: alive, registered, opted in and
                // not stopped.
                if (isSDKAlive && isDeviceRegistered && isOptedIn && !stopService) {
                    //set the log level
                    String logLevel = configDbHelper.optString("log_level", "none");
                    if (!TextUtils.isEmpty(logLevel) && logLevel.equals(Log.LOG_LEVEL.debug.name()) || logLevel.equals(Log.LOG_LEVEL.verbose.name())) {
                        Log.setLogLevel(Log.getLogLevelValueForString(logLevel));
                        Log.shouldWriteToLogFile = true;
                    }
                    // Called whether or not the stored level matched above.
                    Log.checkAndSetOnDeviceLogLevel(appContext);

                    if (appIntent.getAction() != null) {
                        // Actions that are not listed here fall through the switch and do nothing
                        // in this branch.
                        switch (appIntent.getAction()) {
                            case ACTION_BOOTUP:
                            case ACTION_INITIAL_START:
                                log.writeLogToFile(TAG, "Broadcast: ACTION_INITIAL_START / ACTION_BOOTUP");
                                new ServiceHandler(appContext, log).initialStart();
                                break;
                            case ACTION_DELAYED_START:
                                log.writeLogToFile(TAG, "Broadcast: ACTION_BASE_DELAYED_START");
                                // The one-time sync is queued before initialStart runs.
                                triggerSyncActionOneTime(appContext, log);
                                new ServiceHandler(appContext, log).initialStart();
                                break;
                            case Intent.ACTION_PACKAGE_REPLACED:
                            case Intent.ACTION_MY_PACKAGE_REPLACED:
                                log.writeLogToFile(TAG, "Broadcast: ACTION_PACKAGE_REPLACED / ACTION_MY_PACKAGE_REPLACED");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // 6 * 60 * 60 * 1000L = 21,600,000 ms (six hours), passed with
                                    // sync type 1. Before Oreo the type 1 sync is started at once
                                    // instead.
                                    BaseDataSDKJobUtils.setSyncJobService(appContext, log, 1, 6 * 60 * 60 * 1000L);
                                } else {
                                    SyncService.startSyncAction(appContext, 1);
                                }
                                break;

                            case Intent.ACTION_POWER_CONNECTED:
                                log.writeLogToFile(TAG, "Broadcast: ACTION_POWER_CONNECTED");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // sync_freq is stored in minutes and converted to
                                    // milliseconds. For example, a stored 30 becomes 30 ×
                                    // MINUTE_IN_MS.
                                    long syncFreq = configDbHelper.optLong("sync_freq", BaseDataSDKConst.DefaultValues.SYNC_FREQ_IN_MINUTES);
                                    syncFreq = syncFreq * BaseDataSDKConst.DefaultValues.MINUTE_IN_MS;
                                    BaseDataSDKAlarmsHandler.setSyncAlarm(appContext, log, syncFreq);
                                } else {
                                    // Before Oreo the sync service is started directly with
                                    // SYNC_TYPE 1 rather than being scheduled.
                                    Intent serviceIntent = new Intent(appContext, SyncService.class);
                                    serviceIntent.setAction("ACTION_SYNC");
                                    serviceIntent.putExtra("SYNC_TYPE", 1);
                                    appContext.startService(serviceIntent);
                                }

                                break;
                        }
                    }


                } else if (isSDKAlive && !isDeviceRegistered && ACTION_BOOTUP.equals(appIntent.getAction())) {
                    // An alive but unregistered device starts registration only on boot, using the
                    // same type 0 request as delayed registration.
                    log.writeLogToFile(TAG, "Broadcast: ACTION_BOOTUP. Starting registration");

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        SyncService.startSyncAction(appContext, 0);

                    } else {
                        BaseDataSDKJobUtils.setSyncJobService(appContext, log, 0, 0L);
                    }

                } else {
                    log.writeLogToFile(TAG, "Flag statuses are as follows. \n isSDKAlive: " + isSDKAlive + "\n isDeviceRegistered: " + isDeviceRegistered + "\n isOptedIn: " + isOptedIn + "\n stopService: " + stopService);

                    // For a registered device that has opted out or been stopped, only a config
                    // fetch is started; nothing is synced.
                    if (isSDKAlive && isDeviceRegistered && (!isOptedIn || stopService)) {
                        new ServiceHandler(appContext, log).initialiseConfigFetch();
                        log.writeLogToFile(TAG, "initialising the config call.Since user has opted out or received stop service flag is true");
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable keeps every error, Errors included, inside this task. The
                // crash is logged as a base_data event with action_base_broadcast_crash.
                EventsManager eventsManager = EventsManager.getInstance(appContext.getApplicationContext());
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setEvent("base_data").setAction("action_base_broadcast_crash");
                if (eventsManager != null)
                    eventsManager.logCrash(e, eventBuilder);

                log.writeLogToFile(TAG, "Error in StartServiceReciever");
                Log.e(TAG, "Error in StartServiceReciever");
                Log.printStackTrace(e);
            }
        }
    }
}

/*
 * Starts the SDK's recurring work, using AlarmManager below Android 8 and JobScheduler from 8 on.
 * initialStart reads the priority and sync frequency from the config database, falling back to the
 * defaults while no fetched value is stored. It then announces the priority and schedules the
 * repeating type-1 sync. initialiseConfigFetch schedules only the periodic settings fetch.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

/**
 * Starts the SDK's periodic work: the priority broadcast with the periodic sync, or only the
 * periodic config fetch.
 */
public class ServiceHandler {

    private final Context context;
    private final Log log;

    public ServiceHandler(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * Announces this app's priority to the other apps and sets the sync every sync_freq minutes.
     */
    public void initialStart() {
        ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
        int priority = configDbHelper.optInt(BaseDataSDKConst.ConfigDbKeys.SETTING_SDK_PRIORITY,
                BaseDataSDKConst.DefaultValues.SDK_PRIORITY);
        PriorityReceiver.sendPriorityBroadcast(priority, context, log);

        // sync_freq is held in minutes; optLong makes the product a long, so e.g. a stored 60
        // becomes sixty minutes in milliseconds without int overflow.
        long syncFreqInMs = configDbHelper.optLong(BaseDataSDKConst.ConfigDbKeys.SETTING_SYNC_FREQ,
                BaseDataSDKConst.DefaultValues.SYNC_FREQ_IN_MINUTES) * BaseDataSDKConst.DefaultValues.MINUTE_IN_MS;
        if (BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo()) {
            BaseDataSDKAlarmsHandler.setSyncAlarm(context, log, syncFreqInMs);
        } else {
            // The job gets the same period and sync type 1; JobScheduler raises any period below
            // its 15-minute minimum.
            BaseDataSDKJobUtils.setSyncJobService(context, log, 1, syncFreqInMs);
        }
    }

    public void initialiseConfigFetch() {
        if (BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo()) {
            BaseDataSDKAlarmsHandler.setConfigAlarm(context, log);
        } else {
            BaseDataSDKJobUtils.setConfigJobService(context, log);
        }
    }
}

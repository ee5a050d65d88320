/*
 * Builds JobScheduler jobs for the SDK's sync and settings fetch, the path ServiceHandler takes
 * from Android 8 on. Sync jobs run SyncJobService with the sync type in their extras, and the
 * config job runs ConfigJobService. All three ask for any network. Fixed job ids make a later
 * schedule call replace the pending job with the same id rather than add another.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.Log;

/**
 * Schedules the SDK's sync and config jobs from Android 8 on.
 */
public class BaseDataSDKJobUtils {

    private static final String TAG = "BaseDataSDKJobUtils";
    /**
     * Immediate and periodic syncs use separate ids, so a one-off sync does not cancel the
     * repeating one.
     */
    public static final int SYNC_JOB_ID_PERIODIC = 1111;
    public static final int SYNC_JOB_ID_IMMEDIATE = 1112;
    public static final int CONFIG_JOB_ID = 3333;

    /**
     * A period of 0 runs the sync once, at once; any other period repeats it with
     * SYNC_JOB_SERVICE_FLEX_TIME.
     */
    public static void setSyncJobService(Context context, Log log, int syncType, long periodMs) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(SyncService.SYNC_TYPE, syncType);
        // E.g. setSyncJobService(ctx, log, 0, 0) builds job 1112 with a zero override deadline,
        // which runs it at once even without a network; a period of 3600000 builds job 1111
        // repeating hourly.
        JobInfo.Builder builder = new JobInfo.Builder(periodMs == 0 ? SYNC_JOB_ID_IMMEDIATE : SYNC_JOB_ID_PERIODIC,
                new ComponentName(context, SyncJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras);
        if (periodMs == 0) {
            builder.setOverrideDeadline(0);
        } else {
            // The flex window lets the system run each repeat anywhere in the last part of the
            // period; JobScheduler clamps both values to its minimums.
            builder.setPeriodic(periodMs, BaseDataSDKConst.DefaultValues.SYNC_JOB_SERVICE_FLEX_TIME);
        }
        schedule(context, builder.build());
        log.writeLogToFile(TAG, "Sync job set, type " + syncType + ", period " + periodMs + " ms");
    }

    public static void setConfigJobService(Context context, Log log) {
        // The period comes from DEFAULT_CONFIG_SETTING_JSON_FREQ_IN_MINUTES rather than the stored
        // config, so fetched settings do not change it.
        JobInfo jobInfo = new JobInfo.Builder(CONFIG_JOB_ID, new ComponentName(context, ConfigJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(BaseDataSDKConst.DefaultValues.DEFAULT_CONFIG_SETTING_JSON_FREQ_IN_MINUTES
                                * BaseDataSDKConst.DefaultValues.MINUTE_IN_MS,
                        BaseDataSDKConst.DefaultValues.CONFIG_JOB_SERVICE_FLEX_TIME)
                .build();
        schedule(context, jobInfo);
        log.writeLogToFile(TAG, "Config job set");
    }

    private static void schedule(Context context, JobInfo jobInfo) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a scheduler service the job is dropped silently, while the callers still log it
        // as set.
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        }
    }
}

/*
 * Runs SyncService's sync for a scheduled job on a new thread, since the sync blocks on network
 * I/O and onStartJob is called on the main thread.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalteza.zapr.basedatasdk.services.SyncService;

/**
 * Runs the sync of the job's SYNC_TYPE off the main thread from Android 8 on.
 */
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Jobs without the extra sync as type 1, the repeating sync, never as the registration
        // sync.
        final int syncType = params.getExtras().getInt(SyncService.SYNC_TYPE, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncService.handleActionSync(getApplicationContext(), syncType);
                // False means a failed sync is not retried for this run; a periodic job still runs
                // again in its next period.
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}

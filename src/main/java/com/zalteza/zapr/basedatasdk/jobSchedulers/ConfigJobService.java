/*
 * Runs the periodic settings fetch on a new thread, because handleActionUpdateConfig blocks on
 * network I/O and onStartJob is called on the main thread.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;

/**
 * Fetches the SDK's settings off the main thread from Android 8 on.
 */
public class ConfigJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigHandler.getInstance(getApplicationContext()).handleActionUpdateConfig();
                jobFinished(params, false);
            }
        }).start();
        // Returning true keeps the job running until the worker thread calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to reschedule a job it stops early; the worker thread is not
        // interrupted.
        return true;
    }
}

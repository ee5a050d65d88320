/*
 * A small wrapper that shows a non-cancelable dialog holding the progress_bar layout over the
 * given activity. It keeps only the most recently started dialog for the check and dismiss calls.
 */
package com.solvito.hotstarsurveys;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

public class ProgressBar {
    Activity activity;
    AlertDialog dialog;

    ProgressBar(Activity myactivity) {
        this.activity = myactivity;
    }

    void startLoadingProgressBar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.progress_bar, null));

        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * startLoadingProgressBar must have run first, since dialog is null until then.
     */
    boolean isProgressBarShowing() {
        return dialog.isShowing();
    }

    void dismissProgressBar() {
        dialog.dismiss();
    }
}

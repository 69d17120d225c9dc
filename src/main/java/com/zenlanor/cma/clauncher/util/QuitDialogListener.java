/*
 * Click handler that dismisses its dialog and then finishes the activity, so the dialog is closed
 * before the activity goes away.
 */
package com.zenlanor.cma.clauncher.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class QuitDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Activity activity;

    public QuitDialogListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}

/*
 * Click handler for a dialog button that closes the dialog and then opens the more-themes URI from
 * the string resources, but only when BitmapLoader reports that a market can open it.
 */
package com.zenlanor.cma.clauncher.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenlanor.cma.clauncher.theme.app.R;

public final class MoreThemeDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Activity activity;

    public MoreThemeDialogListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String uri = activity.getString(R.string.more_themes_uri);
        if (BitmapLoader.canOpenMarket(activity, uri)) {
            BitmapLoader.openMarket(activity, uri);
        }
    }
}

/*
 * On confirm, dismisses the activity's dialog and opens the launcher's store page through
 * BitmapLoader.installLauncher, with this theme's package as the referrer.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

import com.zenlanor.cma.clauncher.model.LauncherInfo;
import com.zenlanor.cma.clauncher.util.BitmapLoader;

final class DownloadDialogListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;
    final LauncherInfo launcherInfo;
    final String themePackage;
    final int launcherType;

    DownloadDialogListener(ThemePreviewActivity activity, LauncherInfo launcherInfo, String themePackage, int launcherType)
    {
        this.activity = activity;
        this.launcherInfo = launcherInfo;
        this.themePackage = themePackage;
        this.launcherType = launcherType;
    }

    @Override
    public final void onClick(View v)
    {
        activity.customDialog.dismiss();
        // A null launcherInfo only closes the dialog.
        if (launcherInfo != null)
        {
            // newTask is false, so the intent carries only FLAG_ACTIVITY_NEW_TASK, which Android
            // needs to start an activity from the application context.
            BitmapLoader.installLauncher(activity.getApplicationContext(), launcherInfo.downloadUrl, themePackage, false, launcherType);
        }
    }
}

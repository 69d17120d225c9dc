/*
 * On confirm, dismisses the dialog first and then asks the activity to run a version check with
 * the stored old version and launcher type.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

final class InstallDialogListener extends DownloadDialogCancelListener
{
    final int oldVersion;
    final int launcherType;

    InstallDialogListener(ThemePreviewActivity activity, int oldVersion, int launcherType)
    {
        super(activity);
        this.oldVersion = oldVersion;
        this.launcherType = launcherType;
    }

    @Override
    public final void onClick(View v)
    {
        super.onClick(v);
        activity.startVersionCheck(oldVersion, launcherType);
    }
}

/*
 * Reacts to package broadcasts that name either launcher package, recomputes the activity's
 * launcherType from what is installed, and refreshes the launch button.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.cma.clauncher.util.BitmapLoader;

final class PackageChangeReceiver extends BroadcastReceiver
{
    final ThemePreviewActivity activity;

    PackageChangeReceiver(ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        // The package name comes from the data URI's scheme-specific part; a missing URI gives
        // null, which matches neither package, so the receiver returns early.
        if (!BitmapLoader.getLauncherPackage(context, 0).equals(pkg) && !BitmapLoader.getLauncherPackage(context, 1).equals(pkg))
        {
            return;
        }
        // 与onCreate中已安装launcher的判断一致
        boolean type0Installed = BitmapLoader.isLauncherInstalled(context, 0);
        boolean type1Installed = BitmapLoader.isLauncherInstalled(context, 1);
        // Both installed gives 2 and one installed gives its own type; if neither is installed,
        // launcherType keeps its previous value, for example after the last launcher is removed.
        if (type0Installed && type1Installed)
        {
            activity.launcherType = 2;
        }
        else if (type0Installed)
        {
            activity.launcherType = 0;
        }
        else if (type1Installed)
        {
            activity.launcherType = 1;
        }
        ThemePreviewActivity.updateLaunchButton(activity);
    }
}

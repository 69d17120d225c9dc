/*
 * Connects the activity to DownloadService. On connect it marks the service bound, and gives the
 * binder a new DownloadProgressHandler, which makes the service resend a connecting, downloading
 * or paused status. It then refreshes the launch button.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenlanor.cma.clauncher.download.DownloadService;

final class ThemePreviewHolder implements ServiceConnection
{
    final ThemePreviewActivity activity;

    ThemePreviewHolder(ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.serviceBound = true;
        ((DownloadService.DownloadBinder) service).setHandler(new DownloadProgressHandler(this));
        ThemePreviewActivity.updateLaunchButton(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}

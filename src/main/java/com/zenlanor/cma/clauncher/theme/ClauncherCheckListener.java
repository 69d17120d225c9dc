/*
 * Finishes the preview screen's startup once the launcher check reports back. It stops the loading
 * spinner, records the result in the activity's launcherType, shows the bottom bar with the apply
 * label and logs an event. It then binds the download service through the activity's
 * serviceConnection and builds the preview pager and screen indicator, so these views are only set
 * up after the check answers.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenlanor.cma.clauncher.download.DownloadService;
import com.zenlanor.cma.clauncher.stats.EventTracker;
import com.zenlanor.cma.clauncher.theme.app.R;

final class ClauncherCheckListener implements ClauncherCheckCallback
{
    final ThemePreviewActivity activity;

    ClauncherCheckListener(final ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckResult(boolean result)
    {
        // The spinner is stopped and hidden first, so it is gone no matter which result arrives.
        activity.loadingAnimation.cancel();
        activity.loadingImage.setVisibility(View.GONE);
        if (result)
        {
            activity.launcherType = 1;
        }
        else
        {
            activity.launcherType = 0;
        }
        activity.launchButton.setText(R.string.bottom_btn_text_apply);
        EventTracker.logEvent("homepage", "show_clauncher_not_installed", activity.getPackageName());
        activity.bottomLayout.setVisibility(View.VISIBLE);

        // 绑定下载服务
        Intent intent = new Intent(activity, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the binding works even
        // before any download has started.
        activity.bindService(intent, activity.serviceConnection, Context.BIND_AUTO_CREATE);

        // 初始化主题预览图布局
        activity.initPreviewPager();

        // 初始化屏幕指示器布局
        activity.initScreenIndicator();
    }
}

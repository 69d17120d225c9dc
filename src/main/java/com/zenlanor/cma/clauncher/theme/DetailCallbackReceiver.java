/*
 * Handles ThemeApiService's detail broadcast. The name it reads overwrites
 * ThemeApplication.themeName, so later readers of that field see the server's name.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.ThemeApplication;
import com.zenlanor.cma.clauncher.theme.app.R;

final class DetailCallbackReceiver extends BroadcastReceiver
{
    final ThemePreviewActivity activity;

    DetailCallbackReceiver(ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // 请求成功时用服务器上的主题名称作为标题
        if (intent.getIntExtra("http_status_code", 0) / 100 == 2 && intent.getIntExtra("server_code", 0) == 100)
        {
            ThemeApplication.getInstance().themeName = intent.getStringExtra("name");
            ((TextView) activity.findViewById(R.id.topbar_title)).setText(ThemeApplication.getInstance().themeName);
        }
    }
}

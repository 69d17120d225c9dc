/*
 * Handles the server's reply to a theme-package request and decides whether to install, download
 * or report an error. A reply counts as good only with a 2xx HTTP status and server code 100, and
 * it also needs a non-empty url and md5 and a positive size. When the package is already cached
 * under the url's file name and its md5 matches, it is installed. Otherwise it is downloaded
 * again, unless the cached file was touched within the last two seconds. Failed replies end in a
 * toast, where an HTTP failure outranks the server code.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.cma.clauncher.util.BitmapLoader;
import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.theme.app.R;

import java.io.File;

final class DownloadResultReceiver extends BroadcastReceiver
{
    final ThemePreviewActivity activity;

    DownloadResultReceiver(ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        int httpStatusCode = intent.getIntExtra("http_status_code", 0);
        int serverCode = intent.getIntExtra("server_code", 0);

        // 判断请求结果
        if (httpStatusCode / 100 == 2 && serverCode == 100)
        {
            String url = intent.getStringExtra("url");
            String md5 = intent.getStringExtra("md5");
            int size = intent.getIntExtra("size", 0);

            // 判断下载链接、md5及文件大小是否有效，单出现任意一个无效的均提示服务器返回错误
            boolean checkResult = !TextUtils.isEmpty(url) && size > 0 && !TextUtils.isEmpty(md5);
            if (!checkResult)
            {
                Toast.makeText(activity, R.string.tip_server_response_error, Toast.LENGTH_LONG).show();
                return;
            }

            // 获取缓存文件
            File dstFile = BitmapLoader.getCacheFile(context, "Download", DownloadUtils.getFileName(url));

            // 判断是否下载过主题包及md5是否匹配
            if (dstFile != null && dstFile.exists())
            {
                if (DownloadUtils.checkMd5(dstFile, md5))
                {
                    // installing is set before the installer starts so the activity can tell an
                    // install is under way.
                    activity.installing = true;
                    BitmapLoader.installApk(activity.getApplicationContext(), dstFile);
                }
                else
                {
                    // 如果md5不匹配，判断文件修改时间是否在2秒之内，若是，则不删除该文件；否则删除并重新下载
                    boolean isDownloading = dstFile != null && dstFile.exists() && (System.currentTimeMillis() - dstFile.lastModified() < 2000);
                    // A file modified less than 2000 ms ago counts as still being written, and
                    // nothing is done for this reply. For example, a file last written 1500 ms ago
                    // is kept, while one written 2500 ms ago is deleted and fetched again.
                    if (!isDownloading)
                    {
                        dstFile.delete();
                        ThemePreviewActivity.startDownload(activity, md5, size, url);
                    }
                }
            }
            else
            {
                // 没有下载过，启动下载
                ThemePreviewActivity.startDownload(activity, md5, size, url);
            }
        }
        else
        {
            // 提示请求失败原因
            String msg;
            if (httpStatusCode / 100 != 2)
            {
                msg = activity.getString(R.string.tip_http_request_abnormal);
            }
            else
            {
                // Reached only with a 2xx status: 101 asks for a system upgrade, 102 reports bad
                // request parameters, and any other code, including a 100 that failed the earlier
                // branch, gets the generic server error.
                switch (serverCode)
                {
                    case 101:
                        msg = activity.getString(R.string.tip_upgrade_system_version);
                        break;
                    case 102:
                        msg = activity.getString(R.string.tip_request_params_error);
                        break;
                    default:
                        msg = activity.getString(R.string.tip_server_response_error);
                        break;
                }
            }
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

}

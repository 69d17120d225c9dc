/*
 * Turns download-state messages into changes on the preview activity's bottom bar. Each message
 * carries a status code in arg1 and a percentage in arg2. The status is saved on the activity
 * before the switch, so other code reading downloadStatus sees the latest state. Each code picks
 * the launch button's text, colours and background, the progress bar value and the visibility of
 * three bottom views passed to setBottomViews.
 */
package com.zenlanor.cma.clauncher.theme;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlanor.cma.clauncher.theme.app.R;

final class DownloadProgressHandler extends Handler
{
    final ThemePreviewHolder owner;

    DownloadProgressHandler(ThemePreviewHolder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // 获取当前状态
        owner.activity.downloadStatus = msg.arg1;
        // Any open loading dialog is closed on every message, so it stays up only while status 0
        // keeps arriving; case 0 opens it again.
        if (owner.activity.loadingDialog != null)
        {
            owner.activity.loadingDialog.dismiss();
        }
        // 获取进度值
        int progress = msg.arg2;
        // Codes 1, 2 and 5 show progress, 4 marks completion, 6 an error, and 3 or any unlisted
        // value falls to the default download-ready look.
        switch (owner.activity.downloadStatus)
        {
            // 加载中
            case 0:
                owner.activity.showLoadingDialog();
                break;
            // 下载中
            case 1:
                // With arg1 = 1 and arg2 = 42 the button reads "Download 42%", the bar is set to
                // 42, and the first bottom view is hidden while the other two show.
                owner.activity.launchButton.setText("Download " + progress + "%");
                owner.activity.launchButton.setTextColor(owner.activity.getResources().getColor(R.color.brown));
                owner.activity.launchButton.setBackgroundResource(R.drawable.customize_button_frame);
                owner.activity.downloadProgressBar.setProgress(progress);
                owner.activity.setBottomViews(View.INVISIBLE, View.VISIBLE, View.VISIBLE);
                break;
            // 下载中，显示全部底部视图
            case 2:
            // Statuses 2 and 5 draw the same as 1, except that all three bottom views are visible.
            case 5:
                owner.activity.launchButton.setText("Download " + progress + "%");
                owner.activity.launchButton.setTextColor(owner.activity.getResources().getColor(R.color.brown));
                owner.activity.launchButton.setBackgroundResource(R.drawable.customize_button_frame);
                owner.activity.downloadProgressBar.setProgress(progress);
                owner.activity.setBottomViews(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
            // 下载完成
            case 4:
                owner.activity.launchButton.setText(owner.activity.getString(R.string.bottom_btn_text_apply));
                owner.activity.launchButton.setTextColor(owner.activity.getResources().getColor(R.color.white));
                owner.activity.launchButton.setBackgroundColor(owner.activity.getResources().getColor(R.color.blue));
                // On completion the button switches to the apply label in white on blue, and all
                // three bottom views are hidden.
                owner.activity.setBottomViews(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            // 下载出错
            case 6:
                // The error case leaves the button's look to the activity's updateLaunchButton,
                // which picks the state to show.
                ThemePreviewActivity.updateLaunchButton(owner.activity);
                break;
            // 初始状态
            default:
                owner.activity.launchButton.setText(owner.activity.getString(R.string.bottom_btn_text_download));
                owner.activity.launchButton.setTextColor(owner.activity.getResources().getColor(R.color.light_green));
                owner.activity.launchButton.setBackgroundResource(R.drawable.customize_button_frame);
                owner.activity.setBottomViews(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

}

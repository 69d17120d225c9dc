/*
 * Base for the listeners that act on the activity's customDialog. This one only dismisses the
 * dialog, and the subclasses that override it call super first.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

// 关闭对话框
class DownloadDialogCancelListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;

    DownloadDialogCancelListener(ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.customDialog.dismiss();
    }
}

/*
 * On confirm, dismisses the dialog and then has the activity cancel the download.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

final class NoticeDialogConfirmListener extends DownloadDialogCancelListener
{
    NoticeDialogConfirmListener(ThemePreviewActivity activity)
    {
        super(activity);
    }

    @Override
    public final void onClick(View v)
    {
        super.onClick(v);
        ThemePreviewActivity.cancelDownload(activity);
    }
}

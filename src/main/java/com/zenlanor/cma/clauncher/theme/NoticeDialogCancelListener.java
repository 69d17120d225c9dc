/*
 * Same as its parent: a click only dismisses the activity's customDialog.
 */
package com.zenlanor.cma.clauncher.theme;

final class NoticeDialogCancelListener extends DownloadDialogCancelListener
{
    NoticeDialogCancelListener(ThemePreviewActivity activity)
    {
        super(activity);
    }
}

/*
 * Adds nothing to its parent: a click only dismisses the activity's customDialog.
 */
package com.zenlanor.cma.clauncher.theme;

final class InstallDialogCancelListener extends DownloadDialogCancelListener
{
    InstallDialogCancelListener(ThemePreviewActivity activity)
    {
        super(activity);
    }
}

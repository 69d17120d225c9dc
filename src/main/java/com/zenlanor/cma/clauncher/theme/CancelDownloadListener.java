/*
 * Shows a notice dialog when the cancel-download control is clicked, naming the launcher from the
 * activity's launcherType and using the cancel-download tip text.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

import com.zenlanor.cma.clauncher.theme.app.R;

final class CancelDownloadListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;

    CancelDownloadListener(final ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Only launcherType 1 gives "ULauncher"; 0 or any other value falls back to "CLauncher".
        String launcherName = activity.launcherType == 1 ? "ULauncher" : "CLauncher";
        String tip = activity.getString(R.string.tip_cancel_download);
        ThemePreviewActivity.showNoticeDialog(activity, launcherName, tip);
    }
}

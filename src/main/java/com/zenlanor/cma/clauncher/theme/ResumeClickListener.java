/*
 * Resume button listener that passes its activity to the activity's static resumeDownload.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

final class ResumeClickListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;

    ResumeClickListener(final ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        ThemePreviewActivity.resumeDownload(activity);
    }
}

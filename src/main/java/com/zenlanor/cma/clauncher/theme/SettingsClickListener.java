/*
 * Toggles the activity's settings container: VISIBLE becomes GONE, and GONE or INVISIBLE becomes
 * VISIBLE.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;

    SettingsClickListener(final ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        boolean shown = activity.settingsContainer.getVisibility() == View.VISIBLE;
        activity.settingsContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}

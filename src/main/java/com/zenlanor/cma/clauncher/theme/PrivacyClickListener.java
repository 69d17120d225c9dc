/*
 * Shows privacy information for the current launcher: type 1 opens the UlauncherPrivacy activity,
 * and any other type, including 0 and 2, shows a PrivacyPolicyDialog.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.Intent;
import android.view.View;

final class PrivacyClickListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;

    PrivacyClickListener(final ThemePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.launcherType == 1)
        {
            activity.startActivity(new Intent(activity, UlauncherPrivacy.class));
        }
        else
        {
            new PrivacyPolicyDialog(activity).show();
        }
    }
}

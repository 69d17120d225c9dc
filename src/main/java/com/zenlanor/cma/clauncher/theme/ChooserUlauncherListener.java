/*
 * Behaves like its parent, except that applyTheme receives type 1, the type BitmapLoader maps to
 * the second launcher package.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.Dialog;
import android.widget.ImageView;

final class ChooserUlauncherListener extends ChooserClauncherListener
{
    ChooserUlauncherListener(ThemePreviewActivity activity, ImageView icon, Dialog dialog)
    {
        super(activity, icon, dialog);
    }

    @Override
    int launcherType()
    {
        return 1;
    }
}

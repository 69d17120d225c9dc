/*
 * Subclasses change only launcherType, so this one final onClick serves each launcher choice; this
 * class passes type 0.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

// 选择launcher：标记选中，关闭对话框并应用主题
class ChooserClauncherListener extends ChooserCancelListener
{
    final ImageView icon;

    ChooserClauncherListener(ThemePreviewActivity activity, ImageView icon, Dialog dialog)
    {
        super(activity, dialog);
        this.icon = icon;
    }

    int launcherType()
    {
        return 0;
    }

    @Override
    public final void onClick(View v)
    {
        icon.setSelected(true);
        // The dialog is dismissed through the base class before applyTheme runs.
        super.onClick(v);
        activity.applyTheme(launcherType());
    }
}

/*
 * Base click listener for the launcher chooser dialog. It only dismisses the dialog, and
 * subclasses reuse the stored activity and dialog to add their own work.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.Dialog;
import android.view.View;

class ChooserCancelListener implements View.OnClickListener
{
    final ThemePreviewActivity activity;
    final Dialog dialog;

    ChooserCancelListener(ThemePreviewActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}

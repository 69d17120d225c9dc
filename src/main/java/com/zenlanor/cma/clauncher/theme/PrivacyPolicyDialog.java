/*
 * A dialog that shows the privacy policy layout in the terms_dialog style, with a back button that
 * closes it.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlanor.cma.clauncher.theme.app.R;

public final class PrivacyPolicyDialog extends Dialog {
	private LinearLayout backButton;

    public PrivacyPolicyDialog(Context context)
    {
        super(context, R.style.terms_dialog);
        setContentView(R.layout.privacy_policy_dialog_layout);
        backButton = (LinearLayout) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss() is used so that any cancel listener set on this
				// dialog also runs when the back button closes it.
				PrivacyPolicyDialog.this.cancel();
			}
			});
    }

}

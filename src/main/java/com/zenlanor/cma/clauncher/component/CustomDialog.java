/*
 * Builds a title-less dialog from the custom_dialog layout. The setters are static and act on the
 * shared current field, so they only configure the intended dialog when they run after its create
 * call and before another create.
 */
package com.zenlanor.cma.clauncher.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.theme.app.R;

/**
 * 带标题、内容、确认和取消按钮的对话框；create 记住最近创建的一个，其余静态方法设置它
 */
public class CustomDialog extends Dialog {
    private static CustomDialog current;

    private CustomDialog(Context context) {
        super(context);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
    }

    public static CustomDialog create(Context context) {
        // Overwrites the slot held by any earlier dialog; that dialog keeps working but can no
        // longer be changed through the setters.
        current = new CustomDialog(context);
        return current;
    }

    public static void setTitleText(String title) {
        ((TextView) current.findViewById(R.id.dialog_title)).setText(title);
    }

    public static void setMessageText(String message) {
        ((TextView) current.findViewById(R.id.dialog_message)).setText(message);
    }

    public static void setConfirmListener(View.OnClickListener listener) {
        current.findViewById(R.id.dialog_confirm_button).setOnClickListener(listener);
    }

    public static void setCancelListener(View.OnClickListener listener) {
        current.findViewById(R.id.dialog_cancel_button).setOnClickListener(listener);
    }
}

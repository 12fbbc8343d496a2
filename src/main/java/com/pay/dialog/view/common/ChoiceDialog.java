/*
 * Full-screen dialog with a message and two caller-labelled buttons; the top button reports 1 and
 * the bottom button reports 2 to the listener, each after dismissing the dialog.
 */
package com.pay.dialog.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.pay.dialog.ui.FullscreenDialog;

public class ChoiceDialog extends FullscreenDialog {

    DialogResultListener callback;

    public ChoiceDialog(Context context, final DialogResultListener callback,
                        String msg, String topBtn, String bottomBtn) {
        super(context);
        this.callback = callback;
        // The style, layout and view ids are looked up by name in the host package at runtime, so
        // renaming a resource breaks the lookup without a compile error.
        this.getContext().setTheme(
                ResourceUtil.getResourceId("zs_style_dialog",
                        "style", context.getPackageName(), context));
        View root = View.inflate(
                context,
                ResourceUtil.getResourceId("tg_hymayi_layout_dialog_type_view",
                        "layout", context.getPackageName(), context), null);
        this.setContentView(root);
        Button button1 = (Button) findViewById(ResourceUtil.getResourceId(
                "button1", "id", context.getPackageName(), context));
        Button button2 = (Button) findViewById(ResourceUtil.getResourceId(
                "button2", "id", context.getPackageName(), context));
        TextView message = (TextView) findViewById(ResourceUtil.getResourceId("hxmayi_id_dialog_message", "id", context.getPackageName(), context));
        message.setText(msg);
        button1.setText(topBtn);
        button2.setText(bottomBtn);
        // dismiss is called before the listener, so the dialog is already closing when the result
        // arrives; both buttons pass an empty bundle and differ only by code.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.dismiss();
                callback.onResult(1, new Bundle());

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.dismiss();
                callback.onResult(2, new Bundle());
            }
        });
    }
}

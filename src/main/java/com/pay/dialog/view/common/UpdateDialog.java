/*
 * Full-screen dialog with a message, two alternative views and three buttons. status chooses which
 * view is visible, and each button dismisses the dialog and reports its own code, 1, 2 or 3, with
 * an empty bundle.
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

public class UpdateDialog extends FullscreenDialog {
    DialogResultListener callback;

    public UpdateDialog(Context context, final DialogResultListener callback,
                        int status, String msg) {
        super(context);
        this.callback = callback;
        // Style, layout and view ids are resolved by name in the host package at runtime, so each
        // name must match a resource there.
        this.getContext().setTheme(
                ResourceUtil.getResourceId("zs_style_dialog",
                        "style", context.getPackageName(), context));
        View root = View.inflate(
                context,
                ResourceUtil.getResourceId("tg_hymayi_layout_dialog_gengxin_view",
                        "layout", context.getPackageName(), context), null);
        this.setContentView(root);
        View view1 = findViewById(ResourceUtil.getResourceId(
                "view1", "id", context.getPackageName(), context));
        View view2 = findViewById(ResourceUtil.getResourceId(
                "view2", "id", context.getPackageName(), context));
        Button button1 = (Button) findViewById(ResourceUtil.getResourceId(
                "button1", "id", context.getPackageName(), context));
        Button button2 = (Button) findViewById(ResourceUtil.getResourceId(
                "button2", "id", context.getPackageName(), context));
        Button button3 = (Button) findViewById(ResourceUtil.getResourceId(
                "button3", "id", context.getPackageName(), context));
        TextView message = (TextView) findViewById(ResourceUtil.getResourceId("hxmayi_id_dialog_message", "id", context.getPackageName(), context));
        message.setText(msg);
        // status 1 shows view2 and hides view1, and status 2 does the reverse; any other value,
        // such as 0, leaves both as the layout defines them.
        if (status == 1) {
            view2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
        } else if (status == 2) {
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        }

        // The buttons are wired for every status, and each code follows its button's name, so
        // button3 reports 3.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                callback.onResult(1, new Bundle());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                callback.onResult(2, new Bundle());
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                callback.onResult(3, new Bundle());
            }
        });
    }
}

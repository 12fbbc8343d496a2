/*
 * Full-screen dialog with an optional title, a message and one button; pressing the button
 * dismisses it and reports code 1 with an empty bundle.
 */
package com.pay.dialog.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.pay.dialog.ui.FullscreenDialog;

/**
 * 一个按钮
 */
public class ConfirmDialog extends FullscreenDialog {

    DialogResultListener callback;

    public ConfirmDialog(Context context, final DialogResultListener callback, boolean hasTitle, String title, String msg, String rightBtn) {
        super(context);
        this.callback = callback;
        // Style, layout and view ids are found by name in the host package; a missing id makes
        // findViewById return null and the setters below throw.
        this.getContext().setTheme(
                ResourceUtil.getResourceId("zs_style_dialog",
                        "style", context.getPackageName(), context));
        View root = View.inflate(
                context,
                ResourceUtil
                        .getResourceId("tg_landport_hymayi_logout_layout_dialog",
                                "layout", context.getPackageName(), context),
                null);
        this.setContentView(root);
        // Back presses and outside touches do not close it, so PayPresenter's error report is sent
        // only when the button is pressed.
        this.setCancelable(false);

        LinearLayout titleLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId("action_one_dailog_action_tittle_layout", "id", context.getPackageName(), context));
        Button confirmButton = (Button) findViewById(ResourceUtil.getResourceId("action_one_dailog_action_btn_confirm", "id", context.getPackageName(), context));
        TextView tvTitle = (TextView) findViewById(ResourceUtil.getResourceId("action_one_dailog_tittle", "id", context.getPackageName(), context));
        TextView tvMessage = (TextView) findViewById(ResourceUtil.getResourceId("action_one_dailog_action_text", "id", context.getPackageName(), context));
        if (hasTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            // With no title the whole title row is hidden and its text cleared, so the title
            // argument is ignored.
            titleLayout.setVisibility(View.GONE);
            tvTitle.setText("");
        }
        tvMessage.setText(msg);
        confirmButton.setText(rightBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                callback.onResult(1, new Bundle());
            }
        });
    }
}

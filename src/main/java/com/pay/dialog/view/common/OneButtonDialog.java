/*
 * Full-screen dialog with one text and one button; pressing the button dismisses it and reports
 * code 1 with an empty bundle.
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

/**
 * 一个按钮
 */
public class OneButtonDialog extends FullscreenDialog {
    DialogResultListener callback;
    private Button confirmButton;
    private TextView titleView;
    private String title = "";
    private String buttonText = "";

    public OneButtonDialog(Context context, final DialogResultListener callback, String msg, String rightBtn) {
        super(context);
        this.callback = callback;
        // The msg argument is shown in the title view, not in a message view.
        this.title = msg;
        this.buttonText = rightBtn;
        this.getContext().setTheme(ResourceUtil.getResourceId("zs_style_dialog", "style", context.getPackageName(), context));
        View root = View.inflate(context, ResourceUtil.getResourceId("tg_hymayi_layout_dialog_viewtypeone", "layout", context.getPackageName(), context), null);
        this.setContentView(root);
        confirmButton = (Button) findViewById(ResourceUtil.getResourceId("button1", "id", context.getPackageName(), context));
        titleView = (TextView) findViewById(ResourceUtil.getResourceId("hxmayi_id_dialog_title", "id", context.getPackageName(), context));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneButtonDialog.this.dismiss();
                callback.onResult(1, new Bundle());
            }
        });
    }

    /**
     * The texts are applied after super.show() rather than in the constructor, so the views show
     * whatever title and buttonText hold at that moment; both are set only by the constructor.
     */
    @Override
    public void show() {
        super.show();
        confirmButton.setText(buttonText);
        titleView.setText(title);
    }

}

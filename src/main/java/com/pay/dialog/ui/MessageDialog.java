/*
 * Shows one text in a themed dialog and dismisses it two seconds after show. It works like
 * ActionDialog but has no window offset and does not check isShowing before dismissing. The
 * message view is looked up in onCreate, so setActionText needs the dialog to have been created.
 */
package com.pay.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MessageDialog extends FullscreenDialog {
	private Context context;
	private TextView messageView;
	View contentView;

	public MessageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setActionText(String text) {
		messageView.setText(text);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_progressDialog", "style", context.getPackageName(), context));
		contentView = View.inflate(context, ResourceUtil.getResourceId("tg_landport_show_action_dialog", "layout", context.getPackageName(), context), null);
		setContentView(contentView);

        messageView = (TextView) findViewById(ResourceUtil.getResourceId("action_text", "id", context.getPackageName(), context));
	}
	

    @Override
    public void show() {
        super.show();
        // Single-shot timer: it cancels itself on its first run, ending its thread, and then
        // dismisses the dialog.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
            	dismiss();
            }
        }, 2000l);
    }
    
}

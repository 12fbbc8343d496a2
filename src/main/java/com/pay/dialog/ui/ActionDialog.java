/*
 * Shows a short text in a dialog that is shifted sideways from the screen centre and closes itself
 * about two seconds after show. onCreate applies the theme, inflates the layout, works out the
 * horizontal offset from the screen width and the islandpro setting, and finds the text view, so
 * setActionText only works once onCreate has run. The parent show runs before the close timer is
 * scheduled, so fullscreen handling is applied first.
 */
package com.pay.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActionDialog extends FullscreenDialog {
	private Context context;
	private TextView actionText;
	View contentView;

	public ActionDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Divides pixels by the display density and rounds half up; for example 540 px at density 3.0
	 * gives (int)(180 + 0.5) = 180. If reading the density throws, the truncated pixel value is
	 * returned unchanged.
	 */
	public static int pxToDp(Context context, float pxValue) {
		int dp = (int) pxValue;
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			dp = (int) (pxValue / scale + 0.5f);
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return dp;
	}

	/**
	 * Inverse of pxToDp: multiplies by density and rounds half up, so 175 dp at density 2.0 gives
	 * 350 px; if the density cannot be read, the truncated input is returned.
	 */
	public static int dpToPx(Context context, float dpValue) {
		int px = (int) dpValue;
		try{
		final float scale = context.getResources().getDisplayMetrics().density;
		px = (int) (dpValue * scale + 0.5f);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return px;
	}

	/**
	 * actionText is assigned only in onCreate, so the dialog must be created before this is
	 * called.
	 */
	public void setActionText(String text) {
		actionText.setText(text);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_usersenter_action_Dialog", "style", context.getPackageName(), context));
		contentView = View.inflate(context, ResourceUtil.getResourceId("tg_landport_float_show_action_dialog", "layout", context.getPackageName(), context),
				null);
		setContentView(contentView);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();  //获取对话框当前的参数值
		int width = display.getWidth();
		int height = display.getHeight();

		System.out.println("width:  "+pxToDp(context, width)+"   height:  "+height);
		// A value of "0" uses offsets of 175 and 350 dp; any other value, or a missing key, uses
		// 150 and 300 dp. Example with density 2.0, width 1080 and "0": 350 - (700 - 540) = 190,
		// so params.x = -190.
		if("0".equals(ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE).get("islandpro"))){
			params.x = -((dpToPx(context, 175)) - (dpToPx(context, 350) - width / 2));
		}else{
			params.x = -((dpToPx(context, 150)) - (dpToPx(context, 300) - width / 2));
		}
		System.out.println("wl.x: "+params.x+"  wl.y:"+params.y);
		getWindow().setAttributes(params);     //设置生效
		actionText = (TextView) findViewById(ResourceUtil.getResourceId("action_text", "id", context.getPackageName(), context));
        
	}
	

    @Override
    public void show() {
        super.show();
        // The timer cancels itself on its first run so its thread ends, and it dismisses only if
        // the dialog is still showing, since it may already have been closed.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();

                if (isShowing()) {
                    dismiss();
                }
            }
        }, 2000l);
    }
    
}

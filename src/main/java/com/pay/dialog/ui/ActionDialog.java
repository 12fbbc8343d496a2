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
	private Context context2;
	private TextView actionText;
	View contentView;

	public ActionDialog(Context context) {
		super(context);
		context2 = context;
	}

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

	public void setActionText(String text) {
		actionText.setText(text);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_usersenter_action_Dialog", "style", context2.getPackageName(), context2));
		contentView = View.inflate(context2, ResourceUtil.getResourceId("tg_landport_float_show_action_dialog", "layout", context2.getPackageName(), context2),
				null);
		setContentView(contentView);
		WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		int width = d.getWidth();
		int height = d.getHeight();

		System.out.println("width:  "+pxToDp(context2, width)+"   height:  "+height);
		if("0".equals(ResourceUtil.loadProperties(context2, AppConfig.CONFIG_FILE).get("islandpro"))){
			p.x = -((dpToPx(context2, 175)) - (dpToPx(context2, 350) - width / 2));
		}else{
			p.x = -((dpToPx(context2, 150)) - (dpToPx(context2, 300) - width / 2));
		}
		System.out.println("wl.x: "+p.x+"  wl.y:"+p.y);
		getWindow().setAttributes(p);     //设置生效
		actionText = (TextView) findViewById(ResourceUtil.getResourceId("action_text", "id", context2.getPackageName(), context2));
        
	}
	

    @Override
    public void show() {
        super.show();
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

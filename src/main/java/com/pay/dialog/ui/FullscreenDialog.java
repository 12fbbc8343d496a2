/*
 * Base dialog whose show hides the status and navigation bars in immersive mode when the
 * isFullscreen setting is "0", which is also the default if the key is missing. Any other value
 * leaves the system bars visible. Subclasses that override show call super.show first, so they get
 * this behaviour once the window is visible.
 */
package com.pay.dialog.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;

import java.util.Properties;

/**
 * 全屏式对话框。
 * 
 */
public class FullscreenDialog extends Dialog {
	private Context context;
	public FullscreenDialog(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
    @Override
    public void show() {
        // The flags are applied after super.show, once the window and its decor view exist.
        super.show();
        Properties config = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
        String isfullscreen = config.getProperty("isFullscreen", "0");
        if(!"0".equals(isfullscreen)){
        	return ;
        }
        int sysVersion = 0;
        try {
        	sysVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {}
        // Below API level 14 the system bars are left as they are.
        if (sysVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
        	//隐藏系统栏
        	getWindow().getDecorView().setSystemUiVisibility(  
        			View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_IMMERSIVE

                    | View.SYSTEM_UI_FLAG_FULLSCREEN 
        		);
        }
    }
	
}

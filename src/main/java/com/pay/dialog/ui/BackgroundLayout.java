/*
 * Full-size vertical layout that shows a landscape or portrait background chosen by the islandpro
 * setting. It consumes every key press and touch it receives, so nothing behind it reacts while it
 * is displayed.
 */
package com.pay.dialog.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;

import java.util.Properties;

/**
 * 背景
 * 
 *
 */
public class BackgroundLayout extends LinearLayout{
	
	private Activity activity;


	public BackgroundLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		// The landscape image set here is replaced by updateBackground with the one that matches
		// the configuration.
		setBackgroundResource(ResourceUtil.getResourceId("hxmayi_land", "drawable", activity.getPackageName(), activity));

		updateBackground();
	}

	private void updateBackground() {

		Properties configs = ResourceUtil.loadProperties(activity, AppConfig.CONFIG_FILE);
		String imageName = "";
		// "0" picks the landscape drawable and any other value the portrait one; equals is called
		// on the loaded value, so the islandpro key must be present.
		if (configs.get("islandpro").equals("0")){
			imageName = "hxmayi_land";
		}else{
			imageName = "hxmayi_port";
		}
		int imageId = ResourceUtil.getResourceId(imageName, "drawable", activity.getPackageName(), activity);

		setBackgroundResource(imageId);
		setOrientation(VERTICAL);

		setGravity(Gravity.CENTER);
		// Focus in touch mode lets the layout receive the key events that onKeyDown consumes.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}

/*
 * Base for the pay dialogs. onCreate asks the subclass for a presenter and attaches the dialog to
 * it, and dismiss clears that presenter. show switches the window to immersive full screen unless
 * the config file sets isFullscreen to something other than "0".
 */
package com.pay.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.pay.dialog.presenter.BasePresenter;

/**
 * Dialog基类
 */
public abstract class BaseDialog<V, T extends BasePresenter<V>> extends Dialog {
	
	protected T presenter;
	private Context context;
	protected static int dialogCount = 1;
	
	public BaseDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected abstract T createPresenter();
	
	@SuppressLint("NewApi")
	@Override
	public void dismiss() {
		super.dismiss();
		// Depends on onCreate having run, because the presenter is created there.
		presenter.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		// The cast is unchecked; the presenter receives this dialog as its target.
		presenter.setTarget((V) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key, back included, bypasses Dialog's own key handling, so
		// back closes a subclass only if that subclass's onKeyDown handles it.
		return false;
	}


	@SuppressLint("NewApi")
	@Override
	public void show() {
		super.show();

		//isFullscreen为0时隐藏状态栏和导航栏（沉浸式）
		String isFull = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE).getProperty("isFullscreen","0");
		// A missing isFullscreen key reads as "0", so immersive mode is the default.
		if("0".equals(isFull)){
		    // SDK_INT is already an int, so the catch never fires and sdkLevel always ends up as
		    // the platform level.
		    int sdkLevel = 0;
		    try {
		        sdkLevel = Build.VERSION.SDK_INT;
		    } catch (NumberFormatException e) {
		        sdkLevel = 0;
		    } finally {
		        if (sdkLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        	// Set after super.show because the decor view only exists once the window is
		        	// shown.
		        	getWindow().getDecorView().setSystemUiVisibility(
			                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			                | View.SYSTEM_UI_FLAG_IMMERSIVE
			                | View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
		    }
		    
		}
	}
}

package com.pay.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.pay.dialog.presenter.BasePresenter;

/**
 * Dialog基类
 */
public abstract class BaseDialog<V, T extends BasePresenter<V>> extends Dialog {
	
	/**
	 * Stays null until onCreate runs, so dismiss on a dialog that was never created throws.
	 */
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
		// Comes after super.dismiss, so the window is already gone when the presenter is cleared.
		presenter.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		presenter.setTarget((V) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports every key as unhandled, so subclasses must override this to
		// react to Back.
		return false;
	}


	@SuppressLint("NewApi")
	@Override
	public void show() {
		super.show();

		//isFullscreen为0时隐藏状态栏和导航栏（沉浸式）
		String isFull = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE).getProperty("isFullscreen","0");
		if("0".equals(isFull)){
		    // SDK_INT is already an int, so the catch never fires and isExist always ends up as
		    // the platform level.
		    int isExist = 0;
		    try {
		        isExist = Integer.valueOf(Build.VERSION.SDK_INT);
		    } catch (NumberFormatException e) {
		        isExist = 0;
		    } finally {
		        if (isExist >= 14) {
		        	// Set after super.show because the decor view only exists once the window is
		        	// shown; level 14 is the lower bound for this call.
		        	getWindow().getDecorView().setSystemUiVisibility(
			                3846);
				}
		    }
		    
		}
	}
}

/*
 * Keeps a small system overlay above other apps, with a user-center button, a customer-service
 * button and a red-dot badge. show attaches the view once and afterwards only changes its
 * visibility, hide just sets it GONE, and destroy detaches it; the added flag records which of
 * these has happened. Both buttons open their dialog through SdkManager, using the context and
 * callback registered there.
 */
package com.lanvadex.dialog;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.net.ServerRequest;

/**
 * 悬浮窗：点击“用户中心”打开用户中心，点击“客服”打开客服页面；红点表示有新活动
 */
public class OverlayWindow {
	private Service service;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View rootView;
	private View redDot;
	private boolean added = false;

	public OverlayWindow(Service service) {
		this.service = service;
		windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// On API 26 and later the overlay uses TYPE_APPLICATION_OVERLAY, older versions
		// TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the game underneath.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		rootView = View.inflate(service, id("tg_float_window", "layout"), null);
		redDot = rootView.findViewById(id("float_window_red_dot", "id"));
		rootView.findViewById(id("float_window_usercenter", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkManager manager = SdkManager.getInstance();
				manager.showDialog(new UserCenterDialog(manager.context, new ServerRequest(manager.context), manager.callback, BaseSdk.gameConfig));
			}
		});
		rootView.findViewById(id("float_window_kefu", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkManager.getInstance().showDialog(new CustomerServiceDialog(SdkManager.getInstance().context));
			}
		});
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a missing layout or id surfaces at the
	 * inflate or findViewById that uses it.
	 */
	private int id(String name, String type) {
		return ResourceUtil.getResourceId(name, type, service.getPackageName(), service);
	}

	public void show() {
		if (!added) {
			windowManager.addView(rootView, params);
			added = true;
		}
		rootView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	// 根据活动红点状态刷新后显示
	public void update() {
		redDot.setVisibility(BaseSdk.showActivityRedDot ? View.VISIBLE : View.GONE);
		show();
	}

	/**
	 * Removes the view only when attached, and clears the flag so a later show adds it again.
	 */
	public void destroy() {
		if (added) {
			windowManager.removeView(rootView);
			added = false;
		}
	}
}

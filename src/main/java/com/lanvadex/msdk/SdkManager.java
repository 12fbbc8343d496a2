/*
 * Shares one lazily created SdkManager whose fields register fills in; each method that forwards
 * to the SDK needs register to have run first, or sdk is null. It also tracks the current SDK
 * dialog so that showing a new one closes the old.
 */
package com.lanvadex.msdk;

import android.app.Dialog;
import android.content.Context;

import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.sdk.BaseSdk;

/**
 * 持有当前SDK实例（BaseSdk 构造时注册），供弹窗、悬浮窗和第三方登录回调使用
 */
public class SdkManager {
	private static SdkManager instance;

	private BaseSdk sdk;
	// 游戏的 Activity 与回调，悬浮窗打开的弹窗使用
	public Context context;
	public DialogCallback callback;
	// 当前显示的SDK弹窗
	private Dialog currentDialog;

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void register(BaseSdk sdk, Context context, DialogCallback callback) {
		this.sdk = sdk;
		this.context = context;
		this.callback = callback;
	}

	// 关闭正在显示的SDK弹窗，显示新的弹窗
	public void showDialog(Dialog dialog) {
		// Showing the same dialog again does not dismiss it, and a previous dialog that is already
		// closed is left alone.
		if (currentDialog != null && currentDialog != dialog && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		currentDialog = dialog;
		dialog.show();
	}

	public void logout(Context context) {
		sdk.logout(context);
	}

	// 刷新悬浮窗
	public void refreshFloatWindow() {
		sdk.onLoginServiceReady();
	}

	// 支付弹窗显示时隐藏悬浮窗，关闭后再显示
	public void onPayDialogShown() {
		sdk.hideFloatWindow();
	}

	public void onPayDialogDismiss() {
		// Uses the same call as refreshFloatWindow to bring the float window back once payment
		// closes.
		sdk.onLoginServiceReady();
	}

	// 第三方登录授权结果
	public void onAuthResult(String type, String token, String openId, String code) {
		sdk.loginWithCredentials(type, token, openId, code);
	}

	public void onAuthFailed() {
		sdk.notifyLoginCancel();
	}
}

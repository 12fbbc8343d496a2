/*
 * Receives SDK events (show, login, relogin, pay, exit, logout, real-name result), each as an int
 * result code plus a Bundle of details.
 */
package com.lanvadex.msdk.api.callback;

import android.os.Bundle;

/**
 * 登陆回调
 * 
 */
public interface DialogCallback {

	void onShow(int code, Bundle data);
	
	void onLogin(int code, Bundle data);

	void onRelogin(int code, Bundle data);
	
	void onPayResult(int code, Bundle data);
	
	void onExit(int code, Bundle data);
	
	void onLogout(int code, Bundle data);
	
	void onRealNameResult(int code, Bundle data);

}

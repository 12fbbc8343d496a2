package com.lanvadex.msdk.api.callback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

public interface SdkApi {

	/***
	 * 初始化SDK
	 * 
	 */
	void init(DialogCallback callback);
	
	
	/***
	 * 生命周期
	 */
	void onStart();
	void onRestart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	

    /**
     * 登录
     * @param context
     */
    public void login(Context context);
	
	/***
	 * 支付
	 */
	void pay(Context context, HashMap<String, String> payParams);
	
	
	/***
	 * 上报游戏角色数据
	 */
	void submitGameInfo(String kind, HashMap<String, String> data);
	
	/***
	 * 退出游戏
	 */
	void exitGame(Context context);

	/**
	 * 登出游戏
	 */
	void logout(Context context);

	/**
	 * sdk生命周期之 onNewIntent
	 */
	void onNewIntent(Intent intent);
	
	/**
	 * Lifecycle methods must be forwarded from the host activity in the same order the activity
	 * receives them.
	 */
	void notifyLoginCancel();
	
	/**
	 * 屏幕横竖屏切换
	 */
	void onConfigurationChanged(Configuration newConfig);
	
	/**
	 * activity回调
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * 窗口焦点回调
	 */
	void onWindowFocusChanged(boolean hasFocus);
	
	/**
	 * Logs in with a third-party login's type, token, open id and code, which go through as given.
	 */
	void loginWithCredentials(String type, String token, String openId, String code);

	void onLoginServiceReady();

	void clearServiceSession();

	/**
	 * 实名认证
	 */
	void realNameAuth();
	
	void showAccountEntry();
	
	
	/**
	 * 权限请求结果
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	
}

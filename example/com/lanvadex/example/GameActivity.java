/*
 * Acts as a sample host game for the SDK. onCreate builds one DefaultSdk from the asset config
 * file and a column of buttons, and each button sends its name through call() to the matching SDK
 * method. The activity is also the SDK's DialogCallback, so each result arrives at one of the on*
 * methods and is printed with a "[game]" prefix. Each lifecycle and system callback is passed on
 * to the SDK, with all but the permission result going to the framework first.
 */
package com.lanvadex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.sdk.DefaultSdk;

import java.util.HashMap;

/**
 * Example game: the host's part of the SDK. It starts the SDK from its config, prints every result
 * the SDK gives, forwards its lifecycle, and has one button per SDK call.
 */
public class GameActivity extends Activity implements DialogCallback {
	/**
	 * Created in onCreate, which Android runs before any of the forwarded callbacks below, so it
	 * is set by the time they use it.
	 */
	private DefaultSdk sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is passed both as the SDK's context and as its result callback. If the
		// config asset is missing or unreadable, loadProperties hands back an empty Properties
		// rather than failing.
		sdk = new DefaultSdk(this, ActionCallback.create(this, ResourceUtil.loadProperties(this, AppConfig.CONFIG_FILE)), this);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		for (final String call : new String[] {"init", "login", "pay", "submitGameInfo", "realNameAuth", "showAccountEntry", "logout", "exitGame"}) {
			Button button = new Button(this);
			button.setText(call);
			// The tag equals the call name, so a test can reach the button with findViewWithTag,
			// as ExampleRun does with "init", "login" and "pay".
			button.setTag(call);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(call);
				}
			});
			buttons.addView(button);
		}
		setContentView(buttons);
	}

	/**
	 * Dispatches on the button name; "exitGame" and any other name not matched above fall through
	 * to exitGame.
	 */
	private void call(String call) {
		// A fresh map per click, so no pay or role fields carry over from one call to the next.
		HashMap<String, String> data = new HashMap<String, String>();
		if ("init".equals(call)) {
			sdk.init(this);
		} else if ("login".equals(call)) {
			sdk.login(this);
		} else if ("pay".equals(call)) {
			// The order id is "order" followed by the click time in milliseconds, so pay clicks
			// made in different milliseconds send different orders.
			data.put("gameOrder", "order" + System.currentTimeMillis());
			data.put("server", "1");
			data.put("money", "6");
			data.put("rolename", "勇者");
			data.put("roleid", "10001");
			data.put("roleLevel", "12");
			data.put("goodsId", "1");
			data.put("goodsNum", "1");
			data.put("goodName", "60钻石");
			data.put("vipLevel", "0");
			sdk.pay(this, data);
		} else if ("submitGameInfo".equals(call)) {
			data.put("serverId", "1");
			data.put("serverName", "一区");
			data.put("roleid", "10001");
			data.put("rolename", "勇者");
			data.put("roleLevel", "12");
			// Reports the role under the event name "enterGameView"; the server is keyed
			// "serverId" here but "server" in the pay map.
			sdk.submitGameInfo("enterGameView", data);
		} else if ("realNameAuth".equals(call)) {
			sdk.realNameAuth();
		} else if ("showAccountEntry".equals(call)) {
			sdk.showAccountEntry();
		} else if ("logout".equals(call)) {
			sdk.logout(this);
		} else {
			sdk.exitGame(this);
		}
	}

	/**
	 * Bundle's toString prints its keys and values; a null bundle is printed as "null" by string
	 * concatenation.
	 */
	private void print(String event, int code, Bundle data) {
		System.out.println("[game] " + event + "(" + code + ") " + data);
	}

	@Override public void onShow(int code, Bundle data) { print("onShow", code, data); }
	@Override public void onLogin(int code, Bundle data) { print("onLogin", code, data); }
	@Override public void onRelogin(int code, Bundle data) { print("onRelogin", code, data); }
	@Override public void onPayResult(int code, Bundle data) { print("onPayResult", code, data); }
	@Override public void onExit(int code, Bundle data) { print("onExit", code, data); }
	@Override public void onLogout(int code, Bundle data) { print("onLogout", code, data); }
	@Override public void onRealNameResult(int code, Bundle data) { print("onRealNameResult", code, data); }

	/**
	 * Each of these forwards lets the framework handle the event first and then passes it to the
	 * SDK.
	 */
	@Override protected void onStart() { super.onStart(); sdk.onStart(); }
	@Override protected void onRestart() { super.onRestart(); sdk.onRestart(); }
	@Override protected void onResume() { super.onResume(); sdk.onResume(); }
	@Override protected void onPause() { super.onPause(); sdk.onPause(); }
	@Override protected void onStop() { super.onStop(); sdk.onStop(); }
	@Override protected void onDestroy() { super.onDestroy(); sdk.onDestroy(); }
	@Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); sdk.onNewIntent(intent); }
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); sdk.onActivityResult(requestCode, resultCode, data); }
	@Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); sdk.onConfigurationChanged(newConfig); }
	@Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); sdk.onWindowFocusChanged(hasFocus); }
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { sdk.onRequestPermissionsResult(requestCode, permissions, grantResults); }
}

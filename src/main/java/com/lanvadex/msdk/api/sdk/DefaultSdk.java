/*
 * Default BaseSdk subclass that answers init at once and uploads multi-platform logins to the
 * server, leaving most hooks empty. startInit reports onShow with code 1 and the isexit flag
 * without any network call. startMultiPlatformLogin clears loginInProgress and uploads the login.
 * A successful upload goes to handleMultiLoginResult, and a failed one goes to the callback's
 * onLogin with code 2. The lifecycle, exit and logout overrides only delegate to BaseSdk, and
 * payment only prints the uid.
 */
package com.lanvadex.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.RequestCallback;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 默认SDK
 * 
 */
public class DefaultSdk extends BaseSdk {
	private DialogCallback dialogCallback;

	public DefaultSdk(Context context, ActionCallback params, DialogCallback callback) {
		super(context, params, callback);
		// The callback is also handed to BaseSdk, but the upload failure path reports through the
		// inherited sdkCallback, not this field.
		this.dialogCallback = callback;
	}

	@Override
	protected void showMainView() {

	}

	/**
	 * The loginType parameter takes precedence over any outer value; a failed upload still calls
	 * onLogin, with code 2 and the error message.
	 */
	private void uploadMultiPlatformLogin(final RequestParams params, final AccountConstants account, int loginType) {
		serverApi.uploadLogin(params, "uid", "token", "account", account, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				// The raw response string and this method's loginType are handed on unparsed to
				// handleMultiLoginResult.
				handleMultiLoginResult(result, loginType);
			}

			@Override
			public void onFailure(String error) {
				Bundle data = new Bundle();
				data.putString("errorMessage", error);
				sdkCallback.onLogin(2, data);
			}
		}, gameConfig, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
    protected void handleLoginResult(Bundle data, int loginType) {
	}

	@Override
	protected void startPayment(RequestParams params, Context context, HashMap<String, String> payParams,
			JSONObject jsonObject) {
		try {
			// getString throws JSONException when uid is missing; the catch only prints the trace,
			// so no payment result callback is made either way.
			String uid = jsonObject.getString("uid");
			System.out.println("到达支付" + uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void startMultiPlatformLogin(RequestParams params, AccountConstants account, int loginType) {
		// Cleared before the upload starts, so the flag is already false while the request is
		// pending. The loginType argument is not used: the upload always carries type 1.
		loginInProgress = false;
		uploadMultiPlatformLogin(params, account, 1);
	}

	@Override
	protected void startInit(DialogCallback callback, boolean isexit) {
		Bundle data = new Bundle();
		data.putBoolean("isexit", isexit);
		System.out.println("在这里给sdk初始化成功");
		// Reports through the callback argument rather than the stored field, synchronously on the
		// calling thread.
		callback.onShow(1, data);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void submitGameInfo(String tag, HashMap<String, String> data) {
		super.submitGameInfo(tag, data);
		// BaseSdk's handling runs first, so a null tag reaches this equals call and throws
		// NullPointerException only after it.
		if (tag.equals("logininterface")) {
		} else if (tag.equals("loginServer")) {
		} else if (tag.equals("creatRoleInfo")) {
		} else if (tag.equals("postRoleLevel")) {
		} else if (tag.equals("postRoleInfo")) {
		}
	}

	@Override
	public void exitGame(Context context) {
		super.exitGame(context);
	}

	@Override
	public void logout(Context context) {
		super.logout(context);
	}

    @Override
    protected void onLoginSuccess() {
    }

}

/*
 * Starts social logins and reports each outcome to SdkManager through either onAuthResult or
 * onAuthFailed. One lazily created instance is shared. The host activity must forward its
 * onActivityResult calls here so QQ results reach qqListener and Weibo results reach weiboHandler.
 * loginWeChat only sends a request, and its reply does not come back through this class.
 */
package com.lanvadex.msdk.auth;

import android.content.Context;
import android.content.Intent;

import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	protected static LoginManager instance;
	/**
	 * A zero-length array used only as the monitor for creating instance.
	 */
	protected static byte[] lock = new byte[0];

	private IWXAPI wxApi;

	private Tencent tencentAuth;

	private com.sina.weibo.sdk.b.a.a_2 weiboHandler;

	// QQ登录结果回调
	IUiListener qqListener = new IUiListener() {

		@Override
		public void onCancel() {
			System.out.println("QQonCancel  ");
			SdkManager.getInstance().onAuthFailed();
		}

		@Override
		public void onError(UiError error) {
			System.out.println("QQonError  " + error.toString());
			SdkManager.getInstance().onAuthFailed();
		}

		@Override
		public void onComplete(Object response) {
			JSONObject object;
			try {
				// The QQ response is parsed from its string form; a missing openid or access_token
				// key throws JSONException, which is reported as a failure.
				object = new JSONObject(response.toString());
				String openId = object.getString("openid");
				String token = object.getString("access_token");
				// The QQ path passes "2" as the first argument, with the token and openId filled
				// and the last argument empty.
				SdkManager.getInstance().onAuthResult("2", token,
						openId, "");
			} catch (JSONException e) {
				e.printStackTrace();
				SdkManager.getInstance().onAuthFailed();
			}
		}
	};

	private DialogCallback callback;

	private LoginManager(DialogCallback callback) {
		super();
		this.callback = callback;
	}

	/**
	 * Double-checked creation: the callback from the first call is stored, and later calls return
	 * that instance without keeping their own argument.
	 */
	public static LoginManager getInstance(DialogCallback callback) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new LoginManager(callback);
				}
			}
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode " + requestCode + "resultCode "
				+ resultCode);
		// Each branch is skipped while its object is null, so a result that arrives before one
		// exists is only logged.
		if (tencentAuth != null) {
			if (requestCode == 11101
					|| requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						qqListener);
			}
		}

		// Request code 10100 is passed on when the result code is 11101 or 10102.
		if (tencentAuth != null && requestCode == 10100
				&& (resultCode == 11101 || resultCode == 10102)) {
			tencentAuth.a(data, qqListener);
		}

		if (weiboHandler != null) {
			weiboHandler.a(requestCode, resultCode, data);
		}
	}

	public void loginWeChat(Context context) {
		// A new API object is created on each call and replaces wxApi, using the ID that AppConfig
		// loaded.
		wxApi = WXAPIFactory.createWXAPI(context, AppConfig.wechatAppId,
				true);
		wxApi.registerApp(AppConfig.wechatAppId);
		// Without WeChat installed, a toast is shown and the failure is reported at once, so the
		// caller is not left waiting.
		if (!wxApi.isWXAppInstalled()) {
			ResourceUtil.showToast(context, "请先安装微信");
			SdkManager.getInstance().onAuthFailed();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The package name is sent as state so that WeChatEntryActivity can match the reply
			// against it.
			req.state = context.getPackageName();
			wxApi.sendReq(req);
		}
	}
}

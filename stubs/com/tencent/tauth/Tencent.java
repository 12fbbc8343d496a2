// Stand-in for QQ sign-in SDK's Tencent class, as LoginManager calls it; not the real SDK.
// It reads the result that the QQ app would put in the Intent: extra "key_response", a JSON string.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra("key_response");
		if (response != null) {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad response", response));
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(-1, "no response", null));
		}
		return true;
	}

	public void a(Intent data, IUiListener listener) {
		onActivityResultData(0, Activity.RESULT_OK, data, listener);
	}
}

// Stand-in for the Weibo SDK's SSO result handler b.a.a_2, as LoginManager calls it; not the real SDK.
package com.sina.weibo.sdk.b.a;

import android.content.Intent;
import android.util.Log;

public class a_2 {

	public void a(int requestCode, int resultCode, Intent data) {
		Log.i("WeiboStandIn", "sso result " + requestCode + "," + resultCode + "," + data);
	}
}

// Stand-in for the Weibo SDK's logger e.c, as com.sina.weibo.sdk.a_2 calls it; not the real SDK.
package com.sina.weibo.sdk.e;

import android.util.Log;

public class c {

	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}
}

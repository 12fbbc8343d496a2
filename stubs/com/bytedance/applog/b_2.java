// Stand-in for AppLog analytics' event reporter b_2, as AnalyticsBridge calls it; not the real SDK.
package com.bytedance.applog;

import android.util.Log;

public class b_2 {

	public static void a(String contentType, String name, String id, int number, String channel,
			String currency, boolean success, int amount) {
		Log.i("AppLogStandIn", "purchase " + contentType + "," + name + "," + id + "," + number + ","
				+ channel + "," + currency + "," + success + "," + amount);
	}

	public static void a(String channel, boolean success) {
		Log.i("AppLogStandIn", "register " + channel + "," + success);
	}
}

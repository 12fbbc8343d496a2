// Stand-in for AppLog analytics' session entry points a_2, as AnalyticsBridge calls them; not the real SDK.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class a_2 {

	public static void a(Context context) {
		Log.i("AppLogStandIn", "resume " + context);
	}

	public static void b(Context context) {
		Log.i("AppLogStandIn", "pause " + context);
	}
}

// Stand-in for the Pangle ad SDK's TTAppContextHolder, as TTFileProvider calls it; not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAppContextHolder {
	private static Context context;

	public static void setContext(Context c) {
		Log.i("AdSdkStandIn", "setContext " + c);
		context = c;
	}
}

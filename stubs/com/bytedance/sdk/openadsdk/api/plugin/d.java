// Stand-in for the Pangle ad SDK's plug-in loader d, as TTFileProvider calls it; not the real SDK.
package com.bytedance.sdk.openadsdk.api.plugin;

import android.content.Context;
import android.util.Log;

public class d {
	private static Context context;

	public static void a(Context c) {
		Log.i("AdSdkStandIn", "plugin init " + c);
		context = c;
	}
}

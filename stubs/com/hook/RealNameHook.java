// Stand-in for the channel's RealNameHook plug-in, supplied at packaging, as RealNameDialog calls it.
package com.hook;

import android.content.Context;
import android.util.Log;

public class RealNameHook {

	public RealNameHook(Context context) {
		Log.i("ChannelStandIn", "RealNameHook created");
	}

	public void onRealNameSuccess() {
		Log.i("ChannelStandIn", "RealNameHook.onRealNameSuccess");
	}
}

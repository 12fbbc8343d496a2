// Stand-in for the channel's RealNameNotifier plug-in, supplied at packaging, as RealNameDialog calls it.
package com.notify;

import android.content.Context;
import android.util.Log;

public class RealNameNotifier {

	public RealNameNotifier(Context context) {
		Log.i("ChannelStandIn", "RealNameNotifier created");
	}

	public void onRealNameSuccess() {
		Log.i("ChannelStandIn", "RealNameNotifier.onRealNameSuccess");
	}
}

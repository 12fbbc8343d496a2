// Stand-in for the channel's ReportManager plug-in, supplied at packaging, as BaseSdk calls it.
package com.report;

import android.content.Context;
import android.util.Log;

public class ReportManager {

	public ReportManager(Context context) {
		Log.i("ChannelStandIn", "ReportManager created");
	}

	public static void init() {
		Log.i("ChannelStandIn", "ReportManager.init");
	}

	public static void release() {
		Log.i("ChannelStandIn", "ReportManager.release");
	}

	public void setUserId(String userId) {
		Log.i("ChannelStandIn", "ReportManager.setUserId " + userId);
	}
}

/*
 * Sends debug and error messages to Android's log under one fixed tag.
 */
package com.lanvadex.msdk;

import android.util.Log;

/**
 * SDK日志
 */
public class SdkLog {
	private static final String TAG = "LanvadexSdk";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}

// Stand-in for the channel's ConfigInfoUtil plug-in, supplied at packaging, as PayPresenter calls it.
package com.config;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ConfigInfoUtil {

	public ConfigInfoUtil(Context context) {
		Log.i("ChannelStandIn", "ConfigInfoUtil created");
	}

	public void addConfig(HashMap<String, String> params) {
		Log.i("ChannelStandIn", "ConfigInfoUtil.addConfig " + params);
	}
}

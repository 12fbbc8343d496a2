// Stand-in for the channel's SettingsStore plug-in, supplied at packaging, as PayDialog calls it.
package com.settings;

import android.content.Context;
import android.util.Log;

public class SettingsStore {

	public SettingsStore(Context context) {
		Log.i("ChannelStandIn", "SettingsStore created");
	}
}

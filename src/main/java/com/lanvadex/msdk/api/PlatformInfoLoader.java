/*
 * Reads the SDK config file and hands the eight game parameters to the callback as a Bundle, or
 * else a message naming the first missing key.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.callback.ResultCallback;

import java.util.Properties;

/**
 * 读取配置文件中的游戏参数，立即通过回调返回
 */
public class PlatformInfoLoader {
	private static final String[] KEYS = {"gameid", "channel", "platform", "version", "area", "adid", "adtype", "kpid"};

	public PlatformInfoLoader(Context context, ResultCallback callback) {
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		Bundle data = new Bundle();
		for (String key : KEYS) {
			String value = properties.getProperty(key);
			// Only an absent key fails and an empty value is accepted; on failure the callback
			// gets one string and never the Bundle.
			if (value == null) {
				callback.onResult("配置文件缺少 " + key);
				return;
			}
			data.putString(key, value);
		}
		callback.onResult(data);
	}
}

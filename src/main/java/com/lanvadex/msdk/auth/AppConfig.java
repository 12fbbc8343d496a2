/*
 * Holds the WeChat, QQ and Weibo app IDs and redirect URL as static fields, which loadConfig (or
 * init, which only calls it) fills from a properties file read through ResourceUtil.
 */
package com.lanvadex.msdk.auth;

import android.content.Context;

import com.lanvadex.means.ResourceUtil;

import java.util.Properties;

/**
 * 类说明 APP配置信息
 */
public class AppConfig {

	public static String wechatAppId = "";
	public static String tencentAppId = "";
	public static String sinaAppId = "";
	public static String redirectUrl = "";

	/**
	 * Comma-separated permission list with no spaces between entries.
	 */
	public static String weiboScope = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";

	public static void loadConfig(Context context) {
		Properties properties = ResourceUtil.loadProperties(context,
				com.lanvadex.means.AppConfig.CONFIG_FILE);
		// Keys must match the properties file exactly as written here; a missing key gives an
		// empty value rather than null.
		wechatAppId = properties.getProperty("WetChat_ID", "");
		tencentAppId = properties.getProperty("Tecent_ID", "");
		sinaAppId = properties.getProperty("Sina_ID", "");
		redirectUrl = properties.getProperty("REDIRECT_URL", "");
	}

	public static void init(Context context) {
		loadConfig(context);
	}

}

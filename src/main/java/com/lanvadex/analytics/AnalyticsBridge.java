/*
 * Forwards lifecycle and payment events to the a_2 and b_2 calls, only when the loaded settings
 * hold isOpenTT equal to "1". The constructor fills the shared static context and settings, so it
 * must run before any static method, since each reads settings without a null check.
 */
package com.lanvadex.analytics;

import android.content.Context;

import com.bytedance.applog.a_2;
import com.bytedance.applog.b_2;
import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;

import java.util.HashMap;
import java.util.Properties;

public class AnalyticsBridge {

	private static Properties settings = null;
	private static Context appContext;

	private static String reservedFieldOne = ""; // 保留字段1
	private static String reservedFieldTwo = ""; // 保留字段2
	/**
	 * Kept across calls: a payName other than 12 or 11 reports whichever channel an earlier
	 * payment set, or the empty string if none did.
	 */
	private static String payChannel = "";   // 支付渠道

	public AnalyticsBridge(Context context) {
		appContext = context;
		settings = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
	}

	public static void onResume(){

		//头条
		if(settings.get("isOpenTT").equals("1")){
			a_2.a(appContext);
			System.out.println("头条--onResume");
		}
	}

	/**
	 * 	付费
	 *  上报付费事件，payName为12时记为支付宝，为11时记为微信，其余沿用上次的渠道
	 */
	public static void trackPayment(HashMap<String,String> payInfo,boolean paySuccess){

		//头条
		if(settings.get("isOpenTT").equals("1")){

			if(payInfo.get("payName").equals("12")){//支付宝
				payChannel = "alipay";
			}else if(payInfo.get("payName").equals("11")){	//微信支付
				payChannel = "wechat";
			}

			// goodsNum and money must be numeric strings; otherwise parseInt throws before
			// anything is reported.
			b_2.a(payInfo.get("gooddescribe"), payInfo.get("goodName"), payInfo.get("goodsId"), Integer.parseInt(payInfo.get("goodsNum")), payChannel,
					"¥",paySuccess,Integer.parseInt(payInfo.get("money")));
		}
	}

	public static void onPause(){

		//头条
		if(settings.get("isOpenTT").equals("1")){
			a_2.b(appContext);
			System.out.println("头条--onPause");
		}
	}
	/**
	 * 上报微信渠道的成功事件
	 */
	public static void trackWechatEvent(){

		//头条
		if(settings.get("isOpenTT").equals("1")){

			b_2.a("wechat", true);
		}
	}
}

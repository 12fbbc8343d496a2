/*
 * Collects device, app and network facts as strings for statistics, turning nulls and lookup
 * failures into "" (or "none" for the network type), so the context-based string getters never
 * return null.
 */
package com.lanvadex.means;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 类说明 设备与应用信息（统计上报用）
 */
public class DeviceInfo {

	// 设备id（ANDROID_ID）
	public String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// 应用版本名
	public String getAppVersion(Context context) {
		try {
			// A versionName may be absent from the manifest, hence the null check; a failed
			// package lookup also yields "".
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public String getOsName() {
		return "android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	// 设备厂商
	public String getDeviceType() {
		return Build.MANUFACTURER;
	}

	// 运营商名称
	public String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String name = tm == null ? null : tm.getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	// 网络类型：wifi / mobile / none
	public String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No ConnectivityManager, no active network, or a network that is not connected all
			// count as "none".
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			// Any connected network that is not Wi-Fi, such as Ethernet, is reported as "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "none";
		}
	}

	// 安卓没有IDFA
	public String getIdfa(Context context) {
		return "";
	}

	// 应用版本号
	public static int getCode(Context context) {
		try {
			// Returns 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}

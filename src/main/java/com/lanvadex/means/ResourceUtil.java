/*
 * Static helpers with no shared state apart from screenSize; each one converts or looks something
 * up on its own, and the lookups that can fail give back an empty result ("" or empty Properties)
 * instead of throwing.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 类说明 资源、配置与编码工具
 */
public class ResourceUtil {

	// 屏幕尺寸，统计时上报
	public static String screenSize = "";

	// 按名称取资源id
	public static int getResourceId(String name, String type, String packageName, Context context) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	// 读取assets下的配置文件（UTF-8），不存在或读不了时返回空配置
	public static Properties loadProperties(Context context, String file) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(file);
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			// Clearing drops anything loaded before a failure, so the result is all or nothing.
			properties.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return properties;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 服务器约定的编码：UTF-8字节的Base64
	public static String encode(String str) {
		try {
			// NO_WRAP keeps the output on one line; "ab" encodes to "YWI=".
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Map转JSON字符串，值保留原类型
	public static String toJson(Map<?, ?> map) {
		return new JSONObject(map).toString();
	}

	// Bundle转表单 k=v&k2=v2（UTF-8 URL编码）
	public static String convertBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				// An '&' goes before every pair but the first. A null value gives "key=", and
				// URLEncoder turns a space into '+', so "a b" becomes "a+b"; pair order follows
				// the bundle's key set.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	// 手机号校验
	public static boolean isMobileNumber(String phone) {
		// Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9, e.g.
		// "13800000000"; null gives false.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	// 应用签名证书的MD5（小写十六进制），没有时返回""
	public static String getSignatureMd5(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			// Only the first certificate is hashed.
			byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps a negative byte into 0 to 255, so byte -1 prints as "ff"
				// and each byte gives exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}

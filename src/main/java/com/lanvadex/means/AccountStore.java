/*
 * Wraps one private SharedPreferences file holding three kinds of data: typed key-value pairs
 * whose getter or setter is chosen by the Java type of the value or default, one notice record per
 * user id stored as JSON object text, and the local account list stored as one JSON array string.
 * Writes go through apply, so they reach memory at once and disk in the background.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvadex.msdk.api.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 本地存储：键值、活动公告记录、本地账号列表
 */
public class AccountStore {

	private static final String PREFS_NAME = "lanvadex_account";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String KEY_NOTICE = "notice_";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// 按默认值的类型读取
	public static Object get(Context context, String key, Object defaultValue) {
		// The default decides which getter runs, so it must match the stored type; reading a
		// stored int with a String default makes SharedPreferences throw ClassCastException. Any
		// other default, such as a Float, reads the string form.
		SharedPreferences sp = prefs(context);
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	// 按值的类型保存，null为删除
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Null removes the key. Types other than the three handled are stored through toString, so
		// a Float 1.5f becomes the string "1.5" and must be read back with a String default.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	// 该用户的活动公告记录（JSON），没有时返回""
	public static String getNoticeRecord(Context context, String uid) {
		return prefs(context).getString(KEY_NOTICE + uid, "");
	}

	// 保存活动公告记录 {"uid","holid","read"}
	public static void saveNoticeRecord(Context context, String uid, String holid, boolean read) {
		JSONObject record = new JSONObject();
		try {
			record.put("uid", uid);
			record.put("holid", holid);
			record.put("read", read);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Keyed by "notice_" plus the uid, so each user has at most one record and a new save
		// replaces the old one.
		prefs(context).edit().putString(KEY_NOTICE + uid, record.toString()).apply();
	}

	// 读取本地账号列表
	public static List<AccountInfo> loadAccounts(Context context) {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			// A missing key parses as an empty array. Fields absent from an entry become "" or
			// false through optString and optBoolean.
			JSONArray array = new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AccountInfo info = new AccountInfo();
				info.setUserName(obj.optString("userName"));
				info.setPassword(obj.optString("password"));
				info.setLoginTime(obj.optString("loginTime"));
				info.setAutoLogin(obj.optBoolean("autoLogin"));
				list.add(info);
			}
		} catch (JSONException e) {
			// A parse error discards entries already read, so the caller gets either the whole
			// list or an empty one.
			list.clear();
		}
		return list;
	}

	// 保存本地账号列表
	public static void saveAccounts(Context context, List<AccountInfo> accounts) {
		JSONArray array = new JSONArray();
		try {
			for (AccountInfo info : accounts) {
				JSONObject obj = new JSONObject();
				obj.put("userName", info.getUserName());
				obj.put("password", info.getPassword());
				obj.put("loginTime", info.getLoginTime());
				obj.put("autoLogin", info.isAutoLogin());
				array.put(obj);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).apply();
	}
}

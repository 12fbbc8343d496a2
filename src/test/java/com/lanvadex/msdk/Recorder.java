package com.lanvadex.msdk;

import android.os.Bundle;

import com.lanvadex.msdk.api.callback.DialogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's callback in tests: records each event as "name:code" with its bundle. */
public class Recorder implements DialogCallback {
	public final List<String> events = new ArrayList<>();
	private final Map<String, Bundle> bundles = new HashMap<>();

	private void record(String name, int code, Bundle data) {
		events.add(name + ":" + code);
		bundles.put(name, data);
	}

	public Bundle last(String name) {
		return bundles.get(name);
	}

	@Override public void onShow(int code, Bundle data) { record("onShow", code, data); }
	@Override public void onLogin(int code, Bundle data) { record("onLogin", code, data); }
	@Override public void onRelogin(int code, Bundle data) { record("onRelogin", code, data); }
	@Override public void onPayResult(int code, Bundle data) { record("onPayResult", code, data); }
	@Override public void onExit(int code, Bundle data) { record("onExit", code, data); }
	@Override public void onLogout(int code, Bundle data) { record("onLogout", code, data); }
	@Override public void onRealNameResult(int code, Bundle data) { record("onRealNameResult", code, data); }
}

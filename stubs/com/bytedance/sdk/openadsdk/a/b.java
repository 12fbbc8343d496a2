// Stand-in for the Pangle ad SDK's lifecycle tracker a.b, as TTFileProvider calls it; not the real SDK.
package com.bytedance.sdk.openadsdk.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class b implements Application.ActivityLifecycleCallbacks {
	private static final b INSTANCE = new b();

	public static b a() {
		return INSTANCE;
	}

	public Application.ActivityLifecycleCallbacks b() {
		return this;
	}

	private static void log(String event, Activity activity) {
		Log.i("AdSdkStandIn", event + " " + activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle state) {
		log("onActivityCreated", activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		log("onActivityStarted", activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		log("onActivityResumed", activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		log("onActivityPaused", activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		log("onActivityStopped", activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		log("onActivitySaveInstanceState", activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		log("onActivityDestroyed", activity);
	}
}

/*
 * Runs a background service that sends an online report as soon as it is created and then every
 * INTERVAL (300,000 ms) on the main looper. The static fields are read at each report, so a change
 * shows up in the next one. Destroying the service removes the pending repeat.
 */
package com.lanvadex.means;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;

/**
 * 类说明 在线统计服务：启动时上报一次，之后每五分钟上报一次
 */
public class ZS_tongji_onlie_server extends Service {

	private static final long INTERVAL = 5 * 60 * 1000;

	// 上报数据，启动服务前由 ServerRequest.toggleStatService 设置
	public static String pid = "";
	public static String uid = "";
	public static String cid = "";
	public static String aid = "";
	public static String game = "";
	public static String areaId = "";
	public static String server = "";
	public static String role = "";
	public static String roleLevel = "";
	public static String adtype = "";
	public static String ip = "";
	public static String sdkver = "";
	public static String pkid = "";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ServerRequest request;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			request.reportOnline(pid, uid, cid, aid, game, areaId, server, role, roleLevel, adtype, ip,
					sdkver, pkid, new RequestCallback() {
						@Override
						public void onSuccess(String result) {
						}

						@Override
						public void onFailure(String error) {
						}
					});
			// Rescheduled whether or not the request succeeds; both callbacks do nothing.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		request = new ServerRequest(this);
		// Must follow the assignment of request, which run() uses.
		report.run();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(report);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Robolectric tests for four separate pieces. The first is the two agreement dialogs: the page
 * URL, loading, failure and retry, and how agree, close and back reach the caller's callback. The
 * others are the analytics bridge's isOpenTT switch, the ad SDK file provider's startup wiring,
 * and the anti-addiction report's gate on BaseSdk.isMinor. Log-based checks read ShadowLog by tag
 * after clearing it, so only calls made inside the test count.
 */
package com.lanvadex.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTFileProvider;
import com.lanvadex.analytics.AnalyticsBridge;
import com.lanvadex.means.AppConfig;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.ResultCallback;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.AgreementDialog;
import com.pay.dialog.RegisterAgreementDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AgreementAnalyticsTest {

	@BeforeClass
	public static void start() throws Exception {
		// The backend server is started once for the whole class; the anti-addiction test reads
		// its recorded requests.
		Harness.startServer();
	}

	/** The caller's ResultCallback: records "bundle" or "string:<text>". */
	private static final class Results implements ResultCallback {
		/**
		 * Results keep arrival order, so a test can compare the whole sequence of callbacks at
		 * once.
		 */
		final List<String> got = new ArrayList<>();
		@Override public void onResult(Bundle data) { got.add("bundle"); }
		@Override public void onResult(String data) { got.add("string:" + data); }
	}

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	private static boolean shown(Dialog dialog, String name) {
		return Harness.<View>view(dialog, name).getVisibility() == View.VISIBLE;
	}

	/** The agreement page with the game's values; agree, close, back; a failed load and its retry. */
	@Test
	public void agreementDialogsLoadAgreeCloseAndReload() {
		Activity activity = Harness.activity();
		Properties config = Harness.config();
		config.setProperty("gameid", "1001");
		config.setProperty("adid", "21");
		config.setProperty("channel", "31");
		config.setProperty("platform", "41");
		ActionCallback info = ActionCallback.create(activity, config);
		// Built from the config set above: gameid 1001 gives gid, adid 21 gives aid, channel 31
		// gives cid and platform 41 gives pid, with osid and agreement_type fixed at 1.
		String url = AppConfig.AGREEMENT_URL + "?gid=1001&gid=1001&aid=21&cid=31&osid=1&pid=41&agreement_type=1";
		List<BiFunction<Context, Results, Dialog>> kinds = new ArrayList<>();
		kinds.add((c, r) -> new AgreementDialog(c, r, info));
		kinds.add((c, r) -> new RegisterAgreementDialog(c, r, info));
		for (BiFunction<Context, Results, Dialog> kind : kinds) {
			Results results = new Results();
			Dialog dialog = kind.apply(activity, results);
			dialog.show();
			WebView web = Harness.view(dialog, "zspaywebView");
			ShadowWebView page = shadowOf(web);
			assertEquals(url, page.getLastLoadedUrl());
			// The WebView clients are called directly; progress below 100 must keep the loading
			// layout visible.
			page.getWebChromeClient().onProgressChanged(web, 40);
			assertTrue(shown(dialog, "zapaywebView_loadingLinear"));
			// The error must arrive before progress reaches 100, so that completion shows the
			// failure page instead of the content.
			page.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
			page.getWebChromeClient().onProgressChanged(web, 100);
			assertTrue(shown(dialog, "register_agreement_load_fail"));
			// Retry must call reload exactly once, and the next completion with no error shows the
			// content layout.
			Harness.click(dialog, "regist_agreement_load_again");
			assertEquals(1, page.getReloadInvocations());
			page.getWebChromeClient().onProgressChanged(web, 100);
			assertTrue(shown(dialog, "zapaywebView_layout"));
			Harness.click(dialog, "btn_register_agreemment");
			assertFalse(dialog.isShowing());

			// One Results object collects all three dialogs of a kind. The final list is therefore
			// one Bundle for agreeing, then an empty string each for the close button and the back
			// key.
			dialog = kind.apply(activity, results);
			dialog.show();
			Harness.click(dialog, "img_return");
			dialog = kind.apply(activity, results);
			dialog.show();
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(dialog.isShowing());
			assertEquals(List.of("bundle", "string:", "string:"), results.got);
		}
	}

	/** Resume, pause, a finished payment and the WeChat event reach AppLog only with isOpenTT=1. */
	@Test
	public void analyticsBridgeSendsOnlyWhenOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Constructing the bridge loads its settings into the static Properties that every later
		// static call reads.
		new AnalyticsBridge(app);
		HashMap<String, String> pay = new HashMap<>();
		pay.put("gooddescribe", "钻石");
		pay.put("goodName", "60钻石");
		pay.put("goodsId", "7");
		pay.put("goodsNum", "2");
		pay.put("money", "6");
		pay.put("payName", "11");
		ShadowLog.clear();
		AnalyticsBridge.onResume();
		AnalyticsBridge.onPause();
		AnalyticsBridge.trackPayment(pay, true);
		AnalyticsBridge.trackWechatEvent();
		// Each of the four calls logs one line, in call order. The purchase line lists the
		// description, name, id and count, then wechat, the currency sign, the success flag and
		// the money.
		assertEquals(List.of("resume " + app, "pause " + app, "purchase 钻石,60钻石,7,2,wechat,¥,true,6",
				"register wechat,true"), logs("AppLogStandIn"));

		// A game shipping isOpenTT=0: set on the Properties the bridge has loaded.
		Field field = AnalyticsBridge.class.getDeclaredField("settings");
		// The field is private and static, so it needs setAccessible and is read with a null
		// instance. Changing the loaded Properties switches the bridge off without rebuilding it.
		field.setAccessible(true);
		((Properties) field.get(null)).setProperty("isOpenTT", "0");
		ShadowLog.clear();
		AnalyticsBridge.onResume();
		AnalyticsBridge.onPause();
		AnalyticsBridge.trackPayment(pay, true);
		AnalyticsBridge.trackWechatEvent();
		assertEquals(List.of(), logs("AppLogStandIn"));
	}

	/** The platform creates TTFileProvider; the ad SDK gets the app context and activity lifecycles. */
	@Test
	public void ttFileProviderHandsContextAndLifecycleToAdSdk() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLog.clear();
		// The provider is created before the activity, so the activity's resume can appear among
		// the lifecycle callbacks set up at creation.
		Robolectric.buildContentProvider(TTFileProvider.class).create();
		Activity activity = Harness.activity();
		List<String> logs = logs("AdSdkStandIn");
		// The log list doubles as the failure message, showing everything that was logged.
		assertTrue(logs.toString(), logs.contains("setContext " + app));
		assertTrue(logs.toString(), logs.contains("plugin init " + app));
		assertTrue(logs.toString(), logs.contains("onActivityResumed " + activity));
	}

	/** The anti-addiction report is posted only while BaseSdk.isMinor. */
	@Test
	public void antiAddictionPostsOnlyWhenPending() {
		ServerRequest request = new ServerRequest(Harness.activity());
		List<String> replies = new ArrayList<>();
		RequestCallback callback = new RequestCallback() {
			@Override public void onSuccess(String result) { replies.add(result); }
			@Override public void onFailure(String error) { replies.add("failure " + error); }
		};
		Harness.server.clearRequests();
		// isMinor is static, so it is set explicitly here and reset at the end for other tests.
		BaseSdk.isMinor = false;
		request.reportAntiAddiction("1", "u9", "21", "31", "1001", "1", "300", callback);
		// settle gives any request time to be sent; none may reach the endpoint while isMinor is
		// false.
		Harness.settle();
		assertEquals(0, Harness.server.requests("ApiAntiAddictionSDK.php").size());

		BaseSdk.isMinor = true;
		request.reportAntiAddiction("1", "u9", "21", "31", "1001", "1", "300", callback);
		Harness.waitFor(() -> !replies.isEmpty());
		List<Map<String, String>> sent = Harness.server.requests("/app/test/api/ApiAntiAddictionSDK.php");
		assertEquals(1, sent.size());
		// The arguments map in order to pid 1, uid u9, aid 21, cid 31, gid 1001, osid 1 and
		// interval 300.
		assertEquals(Map.of("pid", "1", "uid", "u9", "aid", "21", "cid", "31", "gid", "1001", "osid", "1",
				"interval", "300"), sent.get(0));
		assertEquals(1, replies.size());
		BaseSdk.isMinor = false;
	}
}

package com.lanvadex.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.dialog.OverlayService;
import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.msdk.api.sdk.DefaultSdk;
import com.lanvadex.msdk.auth.WeChatEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.BackendServer;

/**
 * Test harness: the stand-in server on the port that lanvadex.host names, the game's start of the
 * SDK, the outside apps that tests play (WeChat, Alipay), and waiting for the SDK's replies.
 */
public final class Harness {
	/**
	 * Static, so one server lives across every test class in the run.
	 */
	public static BackendServer server;

	/**
	 * Starts the stand-in server once for the whole run (later calls only clear its record of
	 * requests): it stays up, so no request still in flight from an earlier test meets a closed
	 * port and comes back, retried, in a later one.
	 */
	public static BackendServer startServer() throws java.io.IOException {
		if (server == null) {
			// Only the port is taken from lanvadex.host; LoginJobsTest sends requests to the same
			// host directly.
			server = new BackendServer(URI.create(System.getProperty("lanvadex.host")).getPort());
			server.start();
		}
		server.clearRequests();
		return server;
	}

	/** The SDK config the game reads from its assets. */
	public static Properties config() {
		return ResourceUtil.loadProperties(RuntimeEnvironment.getApplication(), AppConfig.CONFIG_FILE);
	}

	/**
	 * Plays the platform for an installed game: INTERNET granted (a normal permission), overlay
	 * permission granted, and the SDK's overlay service bound when the SDK binds it.
	 */
	public static OverlayService platform() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ShadowSettings.setCanDrawOverlays(true);
		// Building the service runs its onCreate; its binder is what bindService hands the SDK, so
		// the SDK connects without a real platform.
		OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OverlayService.class), service.onBind(null));
		return service;
	}

	/** A DefaultSdk made as a game makes it, with the session of any earlier test cleared. */
	public static DefaultSdk newSdk(Activity activity, Recorder callback, Properties config) {
		// These statics outlive a test; left set, the next SDK would start logged in, or with the
		// game already entered.
		AccountConstants.account = "";
		AccountConstants.uid = "";
		AccountConstants.token = "";
		BaseSdk.isGameEntered = false;
		BaseSdk.isLoggedIn = false;
		BaseSdk.loginReported = false;
		BaseSdk.showActivityRedDot = false;
		BaseSdk.playtimeLimited = false;
		FloatWindowState.dialogShowing = false;
		// init follows construction at once, as a game does; InitTest shows it sends onShow:1
		// first.
		DefaultSdk sdk = new DefaultSdk(activity, ActionCallback.create(activity, config), callback);
		sdk.init(callback);
		return sdk;
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds at most; a condition that never holds fails instead of hanging the run.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			// Replies on other threads post back to the main looper; idling runs those posts, and
			// the sleep gives the threads time.
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		// Runs whatever the last reply posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests in flight finish and their replies run. */
	public static void settle() {
		// About half a second: 25 rounds of 20 ms, for requests with no condition to wait on.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set, so the interruption is not lost.
			Thread.currentThread().interrupt();
		}
	}

	/** Installs an app package; WeChat's carries the signature the WeChat SDK checks for. */
	public static void install(String packageName) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		if ("com.tencent.mm".equals(packageName)) {
			// The WeChat SDK's own expected signature, read reflectively, so the installed package
			// passes its check whatever the constant holds.
			Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
			field.setAccessible(true);
			info.signatures = new Signature[] {new Signature((String) field.get(null))};
		}
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** A game whose player has logged in with WeChat (the stand-in issues uid and token). */
	public static DefaultSdk loggedIn(Activity activity, Recorder callback, String weChatCode) throws Exception {
		platform();
		install("com.tencent.mm");
		DefaultSdk sdk = newSdk(activity, callback, config());
		sdk.login(activity);
		// Login asks the verify API first; waiting for that and settling lets the SDK reach its
		// WeChat request before the answer below.
		waitFor(() -> server.requests("ApiLoginVerifySDK.php").size() > 0);
		settle();
		answerWeChat(0, weChatCode);
		waitFor(() -> callback.events.contains("onLogin:1"));
		return sdk;
	}

	/** The SDK dialog on screen. */
	public static Dialog dialog() {
		// The latest dialog, which may be a message shown over the dialog a test cares about.
		return ShadowDialog.getLatestDialog();
	}

	/** A view of a dialog by its resource name, as the SDK looks it up. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Dialog dialog, String name) {
		Context context = dialog.getContext();
		// Looked up by resource name, as the SDK does; null when the dialog has no such view.
		return (T) dialog.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
	}

	public static void click(Dialog dialog, String name) {
		view(dialog, name).performClick();
		// Runs the work the click posted before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Dialog dialog, String name, String text) {
		((TextView) view(dialog, name)).setText(text);
	}

	/** Plays the WeChat app answering the SDK's auth request with this code. */
	public static void answerWeChat(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		// The state must be the app's package name; the entry page drops answers with any other
		// state.
		resp.state = RuntimeEnvironment.getApplication().getPackageName();
		answerWeChat(resp);
	}

	/** WeChat hands this answer to the SDK's entry page; the page, once it has handled it. */
	public static WeChatEntryActivity answerWeChat(BaseResp resp) {
		WeChatEntryActivity entry = Robolectric.buildActivity(WeChatEntryActivity.class).create().get();
		entry.onResp(resp);
		shadowOf(Looper.getMainLooper()).idle();
		return entry;
	}
}

package com.lanvadex.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanvadex.msdk.Harness;
import com.pay.dialog.ui.PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric against the stand-in server and clicks init, login and
 * pay in turn; what the game receives is printed as "[game] ...". The run itself plays the outside
 * parts: the WeChat app (answers the auth request with a code), the Alipay app (installed) and the
 * pay page's script (reports the payment through its android bridge).
 * Run: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// Server and packages are set up first so they are in place when the activity's onCreate
		// builds the SDK.
		Harness.startServer();
		Harness.install("com.tencent.mm");
		Harness.install("com.eg.android.AlipayGphone");
		Harness.platform();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		click(game, "init");
		click(game, "login");
		Harness.settle();
		// Answers the auth request that login opened; the settle calls around it let queued work
		// finish before and after.
		Harness.answerWeChat(0, "example-wechat-user");
		Harness.settle();

		click(game, "pay");
		Harness.settle();
		Harness.click(Harness.dialog(), "pay_select_btn_submit");
		Harness.settle();
		// Calls the bridge object the pay page registered under "android" directly, as its script
		// would, to report success.
		WebView webView = Harness.view(Harness.dialog(), "zspaywebView");
		((PayDialog.JsObject) shadowOf(webView).getJavascriptInterface("android")).jsToAndroidPayResult("success");
		Harness.settle();
	}

	private static void click(GameActivity game, String call) {
		System.out.println("[example] click " + call);
		// Buttons are found by tag, which GameActivity sets to the call name.
		game.getWindow().getDecorView().findViewWithTag(call).performClick();
		Harness.settle();
	}
}

/*
 * Drives DefaultSdk.pay from a game through the pay select dialog, the order upload and the pay
 * page. Each test checks what each step sends to BackendServer, which dialog follows, and which
 * onPayResult the game's Recorder gets. The PostingWebView shadow makes the pay page's form post
 * reach the server, so the form lands in the request log like an API call. Helpers build an order,
 * wait for the next dialog of a class, and trim logged fields to those compared. Tests reset the
 * server switches they set in finally blocks.
 */
package com.lanvadex.msdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvadex.msdk.api.sdk.DefaultSdk;
import com.pay.dialog.PaySelectDialog;
import com.pay.dialog.ui.PayDialog;
import com.pay.dialog.view.common.ConfirmDialog;
import com.pay.dialog.view.common.UpdateDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentJobsTest.PostingWebView.class)
public class PaymentJobsTest {
	private static BackendServer server;

	/** Plays the device's WebView posting a form: Robolectric's WebView sends nothing. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Stands in for postUrl on every WebView in this class's tests: it sends the form bytes as
		 * a POST body to the url and reads the response code; the reply body is ignored.
		 */
		@Implementation
		protected void postUrl(String url, byte[] form) throws Exception {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form);
			}
			// Reading the response code makes the connection finish the request, so the server
			// logs the post before the test looks.
			http.getResponseCode();
			http.disconnect();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = Harness.startServer();
	}

	/**
	 * Arguments alternate key and value; an odd count throws at kv[i + 1].
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static HashMap<String, String> order(String money, String goodName) {
		// nanoTime gives each call its own gameOrder, so the test can tell which upload came from
		// which pay.
		return map("gameOrder", "G" + System.nanoTime(), "server", "s1", "money", money, "rolename", "hero", "roleid", "r1",
				"roleLevel", "12", "goodsId", "g1", "goodsNum", "1", "goodName", goodName, "vipLevel", "3");
	}

	/** The game pays; the next dialog of that class on screen (past the wait dialog). */
	private static Dialog next(Class<?> type, Runnable action) {
		// The dialog on screen before the action is remembered so the wait skips it; the wait
		// dialog shown meanwhile fails the class check and doesn't end it.
		Dialog before = Harness.dialog();
		action.run();
		Harness.waitFor(() -> Harness.dialog() != before && type.isInstance(Harness.dialog()));
		return Harness.dialog();
	}

	private static Map<String, String> keep(Map<String, String> fields, String... keys) {
		// retainAll removes every other key from the given map in place, and the map is returned
		// for direct comparison.
		fields.keySet().retainAll(Arrays.asList(keys));
		return fields;
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) Harness.view(dialog, name)).getText().toString();
	}

	private static String lastPay(Recorder game) {
		// The last event plus the errorMessage of the latest onPayResult; a missing message shows
		// as "null".
		return game.events.get(game.events.size() - 1) + " " + game.last("onPayResult").getString("errorMessage");
	}

	@Test
	public void alipayOrderIsPostedToThePayPageAndThePageReportsPaid() throws Exception {
		Activity activity = Harness.activity();
		Recorder game = new Recorder();
		DefaultSdk sdk = Harness.loggedIn(activity, game, "payer-alipay");
		Harness.install("com.eg.android.AlipayGphone");
		server.clearRequests();

		HashMap<String, String> order = order("6", "gems");
		Dialog select = next(PaySelectDialog.class, () -> sdk.pay(activity, order));
		// The pre-pay query sends the order's vipLevel and roleLevel under lowercase keys.
		assertEquals(map("viplevel", "3", "rolelevel", "12"), keep(server.requests("ApiPrePayQuerySDK.php").get(0), "viplevel", "rolelevel"));
		// The balance text joins money and goods name as money(goodName).
		assertEquals("6(gems)", text(select, "pay_select_balance"));
		Dialog page = next(PayDialog.class, () -> Harness.click(select, "pay_select_btn_submit"));

		Bundle login = game.last("onLogin");
		// The upload renames rolename, roleid and goodName to role, role_id and goodsName, sets
		// payType and payName to 12, and adds the session's uid and token plus game and pid
		// values.
		assertEquals(map("gameOrder", order.get("gameOrder"), "server", "s1", "money", "6", "role", "hero", "role_id", "r1",
				"roleLevel", "12", "goodsId", "g1", "goodsNum", "1", "goodsName", "gems", "vipLevel", "3", "payType", "12",
				"payName", "12", "uid", login.getString("uid"), "token", login.getString("token"), "game", "1001", "pid", "1"),
				keep(server.requests("ApiPayUploadSDK.php").get(0), "gameOrder", "server", "money", "role", "role_id", "roleLevel",
						"goodsId", "goodsNum", "goodsName", "vipLevel", "payType", "payName", "uid", "token", "game", "pid"));
		// The page's post arrives over its own connection, so the test waits for it rather than
		// reading the log at once.
		Harness.waitFor(() -> server.requests("/pay/page.php").size() == 1);
		Map<String, String> form = server.requests("/pay/page.php").get(0);
		String id = form.get("orderID");
		// The post holds exactly these five fields, with agent_bill_id being AB followed by the
		// orderID.
		assertEquals(map("orderID", id, "money", "6", "payType", "12", "goodsName", "gems", "agent_bill_id", "AB" + id), form);

		WebView webView = Harness.view(page, "zspaywebView");
		((PayDialog.JsObject) shadowOf(webView).getJavascriptInterface("android")).jsToAndroidPayResult(id);
		Harness.settle();
		assertEquals("onPayResult:1", game.events.get(game.events.size() - 1));
		assertFalse(page.isShowing());
	}

	@Test
	public void payEndsInCodeTwoWithoutLoginOnCancelOnRefusalAndWithoutTheApp() throws Exception {
		Activity activity = Harness.activity();
		Recorder game = new Recorder();
		Harness.platform();
		DefaultSdk guest = Harness.newSdk(activity, game, Harness.config());
		server.clearRequests();
		// This SDK has no logged-in player, so pay fails with the not-logged-in message and sends
		// no pre-pay query.
		guest.pay(activity, order("6", "gems"));
		Harness.settle();
		assertEquals("onPayResult:2 未登录", lastPay(game));
		assertTrue(server.requests("ApiPrePayQuerySDK.php").isEmpty());

		DefaultSdk sdk = Harness.loggedIn(activity, game, "payer-failures");
		Dialog select = next(PaySelectDialog.class, () -> sdk.pay(activity, order("6", "gems")));
		Harness.click(select, "pay_select_btn_submit");
		// Before Alipay is installed, submitting ends in code 2 with no errorMessage.
		assertEquals("onPayResult:2 null", lastPay(game));

		Harness.install("com.eg.android.AlipayGphone");
		select = next(PaySelectDialog.class, () -> sdk.pay(activity, order("6", "gems")));
		Harness.click(select, "img_close");
		// Closing asks for confirmation; button2 of that dialog ends the pay as cancelled and
		// closes the select dialog, with no upload sent.
		Harness.click(Harness.dialog(), "button2");
		assertEquals("onPayResult:2 支付取消", lastPay(game));
		assertFalse(select.isShowing());
		assertTrue(server.requests("ApiPayUploadSDK.php").isEmpty());

		// The server refuses 5001, past MAX_MONEY; the refusal dialog comes while the game still
		// holds only the earlier cancel, and its confirm button reports the refusal text.
		Dialog refusal = next(ConfirmDialog.class, () -> Harness.click(
				next(PaySelectDialog.class, () -> sdk.pay(activity, order("5001", "gems"))), "pay_select_btn_submit"));
		assertEquals("充值限制", text(refusal, "action_one_dailog_tittle"));
		String reason = text(refusal, "action_one_dailog_action_text");
		assertEquals("单笔充值金额不能超过" + BackendServer.MAX_MONEY + "元", reason);
		assertEquals("onPayResult:2 支付取消", lastPay(game));
		Harness.click(refusal, "action_one_dailog_action_btn_confirm");
		assertEquals("onPayResult:2 " + reason, lastPay(game));
	}

	@Test
	public void selectDialogModeFollowsPayTypeList() throws Exception {
		Activity activity = Harness.activity();
		Recorder game = new Recorder();
		DefaultSdk sdk = Harness.loggedIn(activity, game, "payer-modes");
		// Each case gives the two pay-type flags for the server, then the views expected visible,
		// the first of them being the option checked by default.
		String[][] cases = {{"1", "0", "pay_ali_rb"}, {"1", "1", "pay_ali_rb pay_wechat_rb view_magin"}, {"0", "1", "pay_wechat_rb"}};
		try {
			Dialog select = null;
			for (String[] c : cases) {
				server.setPayTypes(c[0], c[1]);
				select = next(PaySelectDialog.class, () -> sdk.pay(activity, order("6", "gems")));
				for (String name : new String[] {"pay_ali_rb", "pay_wechat_rb", "view_magin"}) {
					// The message names the case and the view, so a failure shows which one broke.
					assertEquals(c[0] + c[1] + " " + name, c[2].contains(name), Harness.view(select, name).getVisibility() == View.VISIBLE);
				}
				assertTrue(((RadioButton) Harness.view(select, c[2].split(" ")[0])).isChecked());
				// Dialogs offering Alipay are closed through the cancel confirmation; the
				// WeChat-only dialog stays open for the submit below.
				if (c[0].equals("1")) {
					Harness.click(select, "img_close");
					Harness.click(Harness.dialog(), "button2");
				}
			}
			Dialog wechatOnly = select;
			server.clearRequests();
			next(PayDialog.class, () -> Harness.click(wechatOnly, "pay_select_btn_submit"));
			// WeChat pay uploads payType and payName as 11.
			assertEquals(map("payType", "11", "payName", "11"), keep(server.requests("ApiPayUploadSDK.php").get(0), "payType", "payName"));

			// a pre-pay reply that can't be read offers both, as a network failure does
			server.setUnreadable("ApiPrePayQuerySDK.php", true);
			Dialog unread = next(PaySelectDialog.class, () -> sdk.pay(activity, order("6", "gems")));
			// The divider is visible only in the case offering both options, so its visibility
			// shows both are offered.
			assertEquals(View.VISIBLE, Harness.view(unread, "view_magin").getVisibility());
		} finally {
			server.setPayTypes("1", "1");
			server.setUnreadable("ApiPrePayQuerySDK.php", false);
		}
	}

	@Test
	public void payPageGetsThePublicOrderIdAndTheServersData() throws Exception {
		Activity activity = Harness.activity();
		Recorder game = new Recorder();
		DefaultSdk sdk = Harness.loggedIn(activity, game, "payer-order-ids");
		Harness.install("com.eg.android.AlipayGphone");
		// payParam is read by reflection as the public order id the page holds.
		Field publicId = PayDialog.class.getDeclaredField("payParam");
		publicId.setAccessible(true);
		try {
			// Each reply mode sets how the server answers the order id; the expected payParam is
			// the orderID, AB plus the orderID, or empty.
			for (String how : new String[] {"id", "null", "none"}) {
				server.setOrderIdReply(how);
				server.clearRequests();
				// Only the id case has a goods name; with an empty one the form has no goodsName
				// field.
				Dialog select = next(PaySelectDialog.class, () -> sdk.pay(activity, order("8", how.equals("id") ? "gems" : "")));
				Dialog page = next(PayDialog.class, () -> Harness.click(select, "pay_select_btn_submit"));
				Harness.waitFor(() -> server.requests("/pay/page.php").size() == 1);
				Map<String, String> form = server.requests("/pay/page.php").get(0);
				String id = form.get("orderID");
				String expected = how.equals("id") ? id : how.equals("null") ? "AB" + id : "";
				assertEquals(how, expected, publicId.get(page));
				HashMap<String, String> data = map("orderID", id, "money", "8", "payType", "12", "agent_bill_id", "AB" + id);
				if (how.equals("id")) {
					data.put("goodsName", "gems");
				}
				assertEquals(data, form);
				// Each case's page is closed before the next case starts.
				page.dismiss();
			}
		} finally {
			server.setOrderIdReply("id");
		}
	}

	@Test
	public void multiPlatformOrderGoesToTheSubclassOrTheUpdateDialog() throws Exception {
		Harness.platform();
		Activity activity = Harness.activity();
		Recorder game = new Recorder();
		Properties config = Harness.config();
		// Six config values that multi-platform pay sends, some under other keys: channel as cid,
		// area as areaid, adid as aid, kpid as pkid.
		for (String[] kv : new String[][] {{"platform", "2"}, {"channel", "7"}, {"area", "5"}, {"adid", "3"}, {"adtype", "4"}, {"kpid", "9"}}) {
			config.setProperty(kv[0], kv[1]);
		}
		DefaultSdk sdk = Harness.newSdk(activity, game, config);
		sdk.login(activity);
		Harness.waitFor(() -> game.events.contains("onLogin:1"));
		server.clearRequests();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// This path prints a marker plus the uid to standard output rather than reporting to the
		// game, so output is captured as UTF-8 and awaited, and the old stream is put back in
		// finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			sdk.pay(activity, order("6", "gems"));
			Harness.waitFor(() -> new String(printed.toByteArray(), UTF_8).contains("到达支付"));
		} finally {
			System.setOut(out);
		}
		assertTrue(new String(printed.toByteArray(), UTF_8).contains("到达支付" + game.last("onLogin").getString("uid")));
		assertEquals(map("pid", "2", "cid", "7", "areaid", "5", "aid", "3", "adtype", "4", "pkid", "9", "money", "6", "role", "hero"),
				keep(server.requests("ApiThirdPayUploadSDK.php").get(0), "pid", "cid", "areaid", "aid", "adtype", "pkid", "money", "role"));
		// No pre-pay query and no onPayResult: the pay goes straight to ApiThirdPayUploadSDK.
		assertTrue(server.requests("ApiPrePayQuerySDK.php").isEmpty());
		assertFalse(game.events.toString().contains("onPayResult"));

		// Here a refused amount shows the update dialog with the limit message, and the game gets
		// a failure with the same text.
		Dialog update = next(UpdateDialog.class, () -> sdk.pay(activity, order("5001", "gems")));
		String reason = "单笔充值金额不能超过" + BackendServer.MAX_MONEY + "元";
		assertEquals(reason, text(update, "hxmayi_id_dialog_message"));
		assertEquals("onPayResult:2 " + reason, lastPay(game));

		server.setUnreadable("ApiThirdPayUploadSDK.php", true);
		game.events.clear();
		try {
			// An unreadable upload reply ends in a failed pay result.
			sdk.pay(activity, order("6", "gems"));
			Harness.waitFor(() -> game.events.contains("onPayResult:2"));
		} finally {
			server.setUnreadable("ApiThirdPayUploadSDK.php", false);
		}
	}
}

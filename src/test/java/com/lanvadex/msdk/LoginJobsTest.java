/*
 * Drives each login path of DefaultSdk against the shared BackendServer: WeChat and QQ logins,
 * auto login with stored credentials, the multi-platform upload, update and network failures, the
 * real-name step under the playtime limit, and the notice red dot. Each test starts the SDK as a
 * game does through Harness, sets the server's switches and plays the outside apps. Results are
 * read from the Recorder's events, the server's per-API request log, and the dialogs and window
 * views on screen. Tests reset the server switches they set in finally blocks.
 */
package com.lanvadex.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvadex.means.ValidationUtil;
import com.lanvadex.msdk.api.sdk.DefaultSdk;
import com.pay.dialog.RealNameConfirmDialog;
import com.pay.dialog.RealNameInputDialog;
import com.pay.dialog.view.common.ConfirmDialog;
import com.pay.dialog.view.common.OneButtonDialog;
import com.pay.dialog.view.common.UpdateDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.BackendServer;

/** The login jobs, each from the game's start of the SDK, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Shared by every test in the class; its request log and notice are reset before each test,
	 * and other switches by the tests that set them.
	 */
	private static BackendServer server;
	private Activity activity;
	private Recorder game;

	@BeforeClass
	public static void start() throws Exception {
		server = Harness.startServer();
	}

	@Before
	public void setUp() {
		// Counts such as the red-dot queries must start at zero, and no notice may carry over, so
		// both are cleared; a fresh activity and recorder keep earlier events out.
		server.clearRequests();
		server.setNotice(null, null);
		activity = Harness.activity();
		game = new Recorder();
	}

	/** Platform "1", first login goes through WeChat and the third-party login upload. */
	@Test
	public void weChatFirstLogin() throws Exception {
		// A notice is set before login, and the test expects it to show the dot for a uid that has
		// never read it.
		server.setNotice("http://notice.example/1", "1700000000");
		Harness.loggedIn(activity, game, "j2-user");

		// The code WeChat handed back is what the SDK uploads as login_code.
		assertEquals("j2-user", server.requests("ApiThirdLoginSDK.php").get(0).get("login_code"));
		Bundle login = game.last("onLogin");
		String uid = login.getString("uid");
		assertEquals("0", login.getString("is_auth"));
		// The wxdata in the game's bundle carries an identifier built from this login's uid, so it
		// comes from this login's reply.
		assertTrue(login.getString("wxdata").contains("\"o_wx_" + uid + "\""));
		// redDotAfter(1) waits for exactly one red-dot query, and the next line checks that query
		// was sent with the new uid.
		assertEquals(View.VISIBLE, redDotAfter(1).getVisibility());
		assertEquals(uid, server.requests("ApiRedDotSDK.php").get(0).get("uid"));
		assertEquals(View.VISIBLE, floatWindow().getVisibility());
	}

	/** WeChat's entry page drops an auth answer whose state this app didn't send, and closes after a share. */
	@Test
	public void weChatEntryPageDropsForeignAnswersAndClosesAfterShare() throws Exception {
		Harness.platform();
		Harness.install("com.tencent.mm");
		DefaultSdk sdk = Harness.newSdk(activity, game, Harness.config());
		SendAuth.Resp foreign = new SendAuth.Resp();
		foreign.code = "foreign-user";
		foreign.state = "com.other.app";
		// The foreign answer comes before any login has asked WeChat and its state is not this
		// app's package name; the page still finishes.
		assertTrue(Harness.answerWeChat(foreign).isFinishing());
		weChatLogin(sdk, 0, "own-user");
		Harness.waitFor(() -> game.events.contains("onLogin:1"));
		List<Map<String, String>> logins = server.requests("ApiThirdLoginSDK.php");
		// One upload, carrying own-user, shows the foreign code never reached the server.
		assertEquals(1, logins.size());
		assertEquals("own-user", logins.get(0).get("login_code"));

		// A share answer carries no auth code, and the entry page finishes after it too.
		assertTrue(Harness.answerWeChat(new SendMessageToWX.Resp()).isFinishing());
	}

	/** The stored credentials log in again; once refused they are dropped and WeChat follows. */
	@Test
	public void autoLoginThenRefused() throws Exception {
		Harness.loggedIn(activity, game, "j3-user");
		Bundle first = game.last("onLogin");

		// newSdk clears the static session fields, yet this login sends the first login's token to
		// the auto-login API and makes no second WeChat upload, so the credentials outlive those
		// fields.
		login(Harness.newSdk(activity, game, Harness.config()), event("onLogin:1"));
		assertEquals(first.getString("token"), server.requests("ApiThirdAutoLoginSDK.php").get(0).get("token"));
		assertEquals(first.getString("uid"), game.last("onLogin").getString("uid"));
		assertEquals(1, server.requests("ApiThirdLoginSDK.php").size());

		// the same WeChat user logs in on another device: the stored token stops working
		new URL(System.getProperty("lanvadex.host") + "/app/test/api/ApiThirdLoginSDK.php?login_type=1&login_code=j3-user")
				.openStream().close();
		// Waiting for onLogin:2 catches the refused auto login; weChatLogin then clears the events
		// again, and the same WeChat code gets back the same uid.
		DefaultSdk sdk = Harness.newSdk(activity, game, Harness.config());
		login(sdk, event("onLogin:2"));
		weChatLogin(sdk, 0, "j3-user");
		Harness.waitFor(() -> game.events.contains("onLogin:1"));
		// Two auto-login requests in all: the one that worked and the one that was refused.
		assertEquals(2, server.requests("ApiThirdAutoLoginSDK.php").size());
		assertEquals(first.getString("uid"), game.last("onLogin").getString("uid"));
	}

	/** A refused verify shows the update dialog; an unreachable server the network error dialog. */
	@Test
	public void verifyRefusedOrUnreachable() throws Exception {
		Harness.platform();
		// The update switch takes a level, a message and a download link; with this level the
		// dialog's button2 opens the link.
		server.setUpdateRequired("2", "有新版本enter请更新", "http://update.example/game.apk");
		try {
			login(Harness.newSdk(activity, game, Harness.config()), () -> Harness.dialog() instanceof UpdateDialog);
			Dialog update = Harness.dialog();
			// The literal word enter in the server's message is shown as a line break.
			assertEquals("有新版本\n请更新", text(update, "hxmayi_id_dialog_message"));
			Harness.click(update, "button2");
			assertEquals("http://update.example/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());

			server.setUpdateRequired("1", "停服维护", "");
			// The first update dialog may still be the latest one, so the wait needs a different
			// dialog.
			login(Harness.newSdk(activity, game, Harness.config()), () -> Harness.dialog() != update && Harness.dialog() instanceof UpdateDialog);
			assertEquals("停服维护", text(Harness.dialog(), "hxmayi_id_dialog_message"));
			assertEquals(View.VISIBLE, Harness.view(Harness.dialog(), "view2").getVisibility());
			// While the update dialog blocks, the game gets no onLogin event at all, neither
			// success nor failure.
			assertFalse(game.events.toString().contains("onLogin"));
		} finally {
			server.clearUpdateRequired();
		}

		server.setDown(true);
		try {
			// With the server down the login waits for a one-button dialog instead of the update
			// dialog.
			login(Harness.newSdk(activity, game, Harness.config()), () -> Harness.dialog() instanceof OneButtonDialog);
		} finally {
			server.setDown(false);
		}
		assertEquals("网络连接错误", text(Harness.dialog(), "hxmayi_id_dialog_title"));
		// Once the button is clicked, the last event the game has is a failed login.
		Harness.click(Harness.dialog(), "button1");
		assertEquals("onLogin:2", game.events.get(game.events.size() - 1));
	}

	/** A multi-platform game logs in through the login upload; a refused upload fails the login. */
	@Test
	public void multiPlatformLogin() throws Exception {
		Harness.platform();
		Properties config = Harness.config();
		// Platform "2" sends login through ApiLoginUploadSDK with the platform as pid and adid as
		// aid; no WeChat is installed for this path.
		config.setProperty("platform", "2");
		config.setProperty("adid", "3");
		login(Harness.newSdk(activity, game, config), event("onLogin:1"));
		assertEquals("2", server.requests("ApiLoginUploadSDK.php").get(0).get("pid"));
		assertEquals("3", server.requests("ApiLoginUploadSDK.php").get(0).get("aid"));
		// The uid issued through the upload must be all digits.
		assertTrue(game.last("onLogin").getString("uid").matches("\\d+"));

		server.setPlatformLoginRefused(true);
		try {
			login(Harness.newSdk(activity, game, config), event("onLogin:2"));
		} finally {
			server.setPlatformLoginRefused(false);
		}
		// The refused login still sent its upload, so the failure came from the server's reply,
		// not from a skipped request.
		assertEquals(2, server.requests("ApiLoginUploadSDK.php").size());
	}

	/** A reply that can't be read (verify, login upload, real-name query) fails the login. */
	@Test
	public void unreadableRepliesFailTheLogin() throws Exception {
		Harness.platform();
		Properties multi = Harness.config();
		multi.setProperty("platform", "2");
		// The playtime limit lets a login reach the real-name query, the third API tried; platform
		// "2" makes the login upload happen.
		server.setPlaytimeLimit(true);
		try {
			// Each API is made unreadable on its own and reset in its own finally, so every login
			// fails on that API's reply alone.
			for (String api : new String[] {"ApiLoginVerifySDK.php", "ApiLoginUploadSDK.php", "ApiRealNameQuerySDK.php"}) {
				server.setUnreadable(api, true);
				try {
					login(Harness.newSdk(activity, game, multi), event("onLogin:2"));
				} finally {
					server.setUnreadable(api, false);
				}
			}
		} finally {
			server.setPlaytimeLimit(false);
		}
	}

	/** With the playtime limit on, an unverified player enters a real name before the login ends. */
	@Test
	public void playtimeLimitAsksRealName() throws Exception {
		server.setPlaytimeLimit(true);
		try {
			Harness.platform();
			Harness.install("com.tencent.mm");
			weChatLogin(Harness.newSdk(activity, game, Harness.config()), 0, "j6-user");
			Harness.waitFor(() -> Harness.dialog() instanceof RealNameInputDialog);
			Dialog input = Harness.dialog();

			// This first submit has no name, so a fill-everything-in message shows; the wait for
			// that message to close comes before more typing.
			Harness.type(input, "edit_indentifyNum", "110101199003070011");
			Harness.click(input, "edit_realname_btn_submit");
			assertEquals("请将信息填写完整！", text(Harness.dialog(), "action_text"));
			Harness.waitFor(() -> !Harness.dialog().isShowing());
			Harness.type(input, "edit_realName", "张三");
			// This number differs from the valid one only in its last digit, the check digit, and
			// is refused with no update request sent.
			Harness.type(input, "edit_indentifyNum", "110101199003070012");
			Harness.click(input, "edit_realname_btn_submit");
			assertEquals("身份证校验码错误", text(Harness.dialog(), "action_text"));
			Harness.waitFor(() -> !Harness.dialog().isShowing());
			assertTrue(server.requests("ApiUpdateUserInfoSDK.php").isEmpty());

			Harness.type(input, "edit_indentifyNum", "110101199003070011");
			Harness.click(input, "edit_realname_btn_submit");
			// A valid pair opens a confirm dialog first; only its confirm button sends
			// ApiUpdateUserInfoSDK and lets the login finish.
			assertTrue(Harness.dialog() instanceof RealNameConfirmDialog);
			Harness.click(Harness.dialog(), "edit_realname_confirm_btn_submit");
			Harness.waitFor(() -> game.events.contains("onLogin:1"));
			Map<String, String> sent = server.requests("ApiUpdateUserInfoSDK.php").get(0);
			// update_info is JSON with the entered name under real_name, and the update is sent
			// for the uid the game then receives.
			assertTrue(sent.get("update_info").contains("\"real_name\":\"张三\""));
			assertEquals(sent.get("uid"), game.last("onLogin").getString("uid"));
		} finally {
			server.setPlaytimeLimit(false);
		}
	}

	/** A player out of playtime gets the anti-addiction dialog, whose button exits the game. */
	@Test
	public void playtimeOverExits() throws Exception {
		DefaultSdk sdk = Harness.loggedIn(activity, game, "j6-over");
		// The uid can be marked out of time only after the first login issues it; the next login
		// on the same SDK then meets the limit.
		server.setOutOfTime(game.last("onLogin").getString("uid"), true);
		server.setPlaytimeLimit(true);
		game.events.clear();
		try {
			login(sdk, () -> Harness.dialog() instanceof ConfirmDialog);
		} finally {
			server.setPlaytimeLimit(false);
		}
		Harness.click(Harness.dialog(), "action_one_dailog_action_btn_confirm");
		// The confirm button leaves the game, and onExit is the only event since the clear: no
		// onLogin reaches the game.
		assertEquals(List.of("onExit:1"), game.events);
	}

	/** A QQ result logs in; a cancel and a WeChat failure fail the login. */
	@Test
	public void qqLoginAndFailures() throws Exception {
		Harness.platform();
		Harness.install("com.tencent.mm");
		DefaultSdk sdk = Harness.newSdk(activity, game, Harness.config());
		// WeChat answers with errCode -2 and no code, and notifyLoginCancel follows; that makes
		// two failed logins and no upload.
		weChatLogin(sdk, -2, null);
		sdk.notifyLoginCancel();
		assertEquals(List.of("onLogin:2", "onLogin:2"), game.events);
		assertTrue(server.requests("ApiThirdLoginSDK.php").isEmpty());

		// A QQ result handed to SdkManager reaches the same third-party upload, which sends its
		// openid.
		SdkManager.getInstance().onAuthResult("2", "qq-token", "qq-openid-7", "");
		Harness.waitFor(() -> game.events.contains("onLogin:1"));
		assertEquals("qq-openid-7", server.requests("ApiThirdLoginSDK.php").get(0).get("openid"));
		assertTrue(game.last("onLogin").getString("wxdata").contains("qq-openid-7"));
	}

	/** The rules of the ID number: a valid one, a wrong check digit, a date that doesn't exist. */
	@Test
	public void idCardRules() {
		// An empty result means valid. The second number ends in a lowercase x and its date digits
		// read 20000229, a real leap day; the last reads 20010229, a day 2001 lacks.
		assertEquals("", ValidationUtil.validateIdCard("110101199003070011"));
		assertEquals("", ValidationUtil.validateIdCard("44030420000229009x"));
		assertEquals("身份证校验码错误", ValidationUtil.validateIdCard("110101199003070012"));
		assertEquals("身份证出生日期无效", ValidationUtil.validateIdCard("110101200102290015"));
	}

	/** The notice red dot: gone once read, shown for a new uid and for a new notice. */
	@Test
	public void noticeRedDot() throws Exception {
		server.setNotice("http://notice.example/1", "1700000000");
		DefaultSdk sdk = Harness.loggedIn(activity, game, "notice-a");
		redDotAfter(1);
		View window = floatWindow();
		// Opening the user center and entering the notice page marks the notice read for this uid.
		window.findViewById(window.getResources().getIdentifier("float_window_usercenter", "id", activity.getPackageName())).performClick();
		Harness.click(Harness.dialog(), "center_activity_action_enter");
		// Logging in again on the same SDK sends the second red-dot query, and the dot is now
		// hidden.
		login(sdk, event("onLogin:1"));
		assertEquals(View.GONE, redDotAfter(2).getVisibility());

		sdk.logout(activity);
		// A different WeChat user has not read the notice, so the dot shows again.
		weChatLogin(sdk, 0, "notice-b");
		assertEquals(View.VISIBLE, redDotAfter(3).getVisibility());

		// Only the notice's second value changes, and that makes it a new notice, so notice-a, who
		// read the old one, sees the dot.
		server.setNotice("http://notice.example/1", "1700000100");
		sdk.logout(activity);
		weChatLogin(sdk, 0, "notice-a");
		assertEquals(View.VISIBLE, redDotAfter(4).getVisibility());
	}

	// ---- helpers

	/** Clears the events so far; true once the game receives this one. */
	private BooleanSupplier event(String name) {
		// The clear runs when the supplier is built, before the login starts, so an event from an
		// earlier step can't end the wait.
		game.events.clear();
		return () -> game.events.contains(name);
	}

	private void login(DefaultSdk sdk, BooleanSupplier until) {
		sdk.login(activity);
		Harness.waitFor(until);
	}

	/** Logs in with no stored account: once the SDK has asked WeChat, WeChat answers. */
	private void weChatLogin(DefaultSdk sdk, int errCode, String code) {
		game.events.clear();
		sdk.login(activity);
		// getNextStartedActivity takes one started intent off the queue per call, so earlier
		// launches are passed over; the answer comes only once WeChat has been started.
		Harness.waitFor(() -> {
			Intent started = shadowOf(activity).getNextStartedActivity();
			return started != null && "com.tencent.mm".equals(started.getComponent().getPackageName());
		});
		Harness.answerWeChat(errCode, code);
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) Harness.view(dialog, name)).getText().toString();
	}

	private static View floatWindow() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Looks through the views Robolectric's window manager holds for the one whose id is
		// float_window_root.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.getId() == view.getResources().getIdentifier("float_window_root", "id", view.getContext().getPackageName())) {
				return view;
			}
		}
		throw new AssertionError("no floating window");
	}

	/** The floating window's red dot, once the n-th red-dot query has been answered. */
	private static View redDotAfter(int queries) {
		// Waits for exactly n queries, then settles so the reply has set the dot's visibility
		// before it is read; a query count past n ends in a timeout.
		Harness.waitFor(() -> server.requests("ApiRedDotSDK.php").size() == queries);
		Harness.settle();
		View window = floatWindow();
		return window.findViewById(window.getResources().getIdentifier("float_window_red_dot", "id", window.getContext().getPackageName()));
	}
}

/*
 * Robolectric tests for the floating window and the dialogs it opens. They cover the window's
 * visibility across login, lifecycle and pay dialogs, the user center's pages and logout, and
 * phone binding and unbinding. They also cover temporary account upgrade, password change,
 * real-name entry, the activity and agreement pages, and customer service. Each test logs in
 * through Harness.loggedIn, waits for the window, and finds its views through the window manager.
 * Finished dialogs switch back to the user center after three seconds, which backToCenter advances
 * past. A test may take the shared server down; it comes back after each test.
 */
package com.lanvadex.msdk;

import static com.lanvadex.msdk.Harness.click;
import static com.lanvadex.msdk.Harness.server;
import static com.lanvadex.msdk.Harness.type;
import static com.lanvadex.msdk.Harness.view;
import static com.lanvadex.msdk.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvadex.dialog.UserCenterDialog;
import com.lanvadex.means.AccountStore;
import com.lanvadex.means.AppConfig;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.msdk.api.sdk.DefaultSdk;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating window, the user center and its pages, customer service. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowJobsTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own activity and Recorder.
	 */
	private final Activity activity = Harness.activity();
	private final Recorder game = new Recorder();
	/**
	 * Set by login; tests that call sdk directly must log in first.
	 */
	private DefaultSdk sdk;

	@BeforeClass
	public static void start() throws Exception {
		Harness.startServer();
	}

	@After
	public void serverUp() {
		// The server is shared by all tests, so a test that fails while it is down must not leave
		// the next test offline.
		server.setDown(false);
	}

	/** A view of the floating window, as the overlay service added it to the window manager. */
	private static View floating(String name) {
		// The id is looked up by name in the app's resources, then searched in every root view the
		// window manager holds. Null means the window has not been added yet, which waitFor relies
		// on.
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View root : windows.getViews()) {
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		return null;
	}

	/** The player taps the floating window's entry; the dialog it opens. */
	private static Dialog tap(String name) {
		floating(name).performClick();
		return Harness.dialog();
	}

	/** A logged-in game with the user center opened from the floating window and loaded. */
	private Dialog userCenter(String weChatCode) throws Exception {
		login(weChatCode);
		return loaded(tap("float_window_usercenter"));
	}

	/** A logged-in game once the floating window shows (after the popup query's reply). */
	private void login(String weChatCode) throws Exception {
		sdk = Harness.loggedIn(activity, game, weChatCode);
		// Waiting on the user center entry makes sure the overlay has been added before any test
		// touches it.
		waitFor(() -> floating("float_window_usercenter") != null);
	}

	private static Dialog loaded(Dialog center) {
		assertTrue(center instanceof UserCenterDialog);
		// A user center counts as loaded once its loading page is hidden, whether it then shows
		// success, failure or the temporary account page.
		waitFor(() -> !shows(center, "usercenter_Loading"));
		return center;
	}

	/** The user center that a dialog switched back to, once loaded. */
	private static Dialog center() {
		waitFor(() -> Harness.dialog() instanceof UserCenterDialog);
		return loaded(Harness.dialog());
	}

	/** After the dialogs' 3 s delay, the user center they switch back to. */
	private static Dialog backToCenter() {
		// idleFor moves the main looper's clock forward, so the delayed switch runs without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return center();
	}

	private static boolean shows(Dialog d, String name) {
		return view(d, name).getVisibility() == View.VISIBLE;
	}

	private static String text(Dialog d, String name) {
		return ((TextView) view(d, name)).getText().toString();
	}

	/** The text of the message dialog on screen, once one is. */
	private static String message() {
		// The message dialog appears asynchronously, so this waits until the top dialog has an
		// action_text view.
		waitFor(() -> view(Harness.dialog(), "action_text") != null);
		return text(Harness.dialog(), "action_text");
	}

	private static void submit(Dialog d, String button, String... fieldsAndTexts) {
		// Arguments alternate field name and text, so their count must be even; the fields are
		// typed in order before the single click.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			type(d, fieldsAndTexts[i], fieldsAndTexts[i + 1]);
		}
		click(d, button);
	}

	/** The bind-phone dialog opened from a logged-in game's user center. */
	private Dialog bindDialog(String weChatCode) throws Exception {
		click(userCenter(weChatCode), "center_binding_phone_liner");
		return Harness.dialog();
	}

	/** Sends the bind code for the phone from an open bind dialog; once the code page shows, the code sent. */
	private static String sendBindCode(Dialog bind, String phone) {
		submit(bind, "input_phone_btn_submit", "input_phone_edit_input_phone", phone);
		waitFor(() -> shows(bind, "band_phone_verify_code"));
		// The trimmed number is the key because the dialog trims what the player typed, as the
		// phone check test shows.
		return server.lastCode(phone.trim());
	}

	/** Enters the code on a code page; once it shows success, the user center it switches back to. */
	private static Dialog enterCode(Dialog d, String code) {
		submit(d, "verify_code_btn_code_submit", "verify_code_edit_input_code", code);
		waitFor(() -> shows(d, "band_phone_success"));
		return backToCenter();
	}

	@Test
	public void floatWindowFollowsLoginNoticeAndPayDialogs() throws Exception {
		// The notice is set only for this login so the red dot shows, then cleared so later logins
		// see none.
		server.setNotice("https://notice.example/a", "2026-01-01");
		login("float-window");
		server.setNotice(null, null);
		View window = floating("float_window_usercenter").getRootView();
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals(View.VISIBLE, floating("float_window_red_dot").getVisibility());
		// Pausing the game hides the floating window and resuming shows it again.
		sdk.onPause();
		assertEquals(View.GONE, window.getVisibility());
		sdk.onResume();
		assertEquals(View.VISIBLE, window.getVisibility());

		Harness.install("com.eg.android.AlipayGphone");
		HashMap<String, String> order = new HashMap<>();
		order.put("money", "6");
		sdk.pay(activity, order);
		// The window stays hidden through the pay selection and the dialog after it, and comes
		// back only when that last dialog is dismissed.
		Harness.settle();
		assertEquals(View.GONE, window.getVisibility());
		click(Harness.dialog(), "pay_select_btn_submit");
		Harness.settle();
		Dialog pay = Harness.dialog();
		assertEquals(View.GONE, window.getVisibility());
		pay.dismiss();
		assertEquals(View.VISIBLE, window.getVisibility());
	}

	@Test
	public void userCenterShowsAccountAndLogsOut() throws Exception {
		Dialog center = userCenter("center-full");
		assertTrue(shows(center, "usercenter_success"));
		assertEquals(AccountConstants.account, text(center, "center_txt_userName"));
		// Without this, an empty account name would pass the check against an empty field.
		assertFalse(AccountConstants.account.isEmpty());
		assertEquals("未绑定", text(center, "center_txt_wether_band"));
		assertEquals("未认证", text(center, "center_txt_wether_verify"));

		click(center, "center_txt_exit");
		// Confirming the exit closes the center, reports logout with code 1 and clears the token.
		click(Harness.dialog(), "button2");
		assertFalse(center.isShowing());
		assertTrue(game.events.contains("onLogout:1"));
		assertEquals("", AccountConstants.token);
	}

	@Test
	public void userCenterShowsOnePageAtATime() throws Exception {
		login("center-pages");
		// The server goes down after login, so only the user center's info request fails.
		server.setDown(true);
		Dialog center = tap("float_window_usercenter");
		// Right after the tap only the loading page shows; assertPage requires exactly one of the
		// four pages to be visible.
		assertPage(center, "usercenter_Loading");
		waitFor(() -> shows(center, "usercenter_fail"));
		assertPage(center, "usercenter_fail");
		// A failed request also shows the network error message.
		assertEquals("网络异常，请稍候再试", message());
		server.setDown(false);
		// The retry button loads again and, with the server back, switches to the success page.
		click(center, "center_getinfo_fail_btn");
		waitFor(() -> shows(center, "usercenter_success"));
		assertPage(center, "usercenter_success");
	}

	private static void assertPage(Dialog center, String page) {
		for (String p : new String[] {"usercenter_Loading", "usercenter_fail", "usercenter_success", "usercenter_temp_account"}) {
			// Each page must be visible exactly when it is the expected one; the page name is the
			// failure message.
			assertEquals(p, p.equals(page), shows(center, p));
		}
	}

	@Test
	public void bindPhone() throws Exception {
		Dialog bind = bindDialog("bind-phone");
		String code = sendBindCode(bind, "13800000018");
		assertTrue(text(bind, "verify_code_tv_phone").contains("13800000018"));

		// The wrong code is chosen to differ from the real one: 111111 if the server sent 000000,
		// otherwise 000000.
		submit(bind, "verify_code_btn_code_submit", "verify_code_edit_input_code", code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", message());

		assertEquals("已绑定", text(enterCode(bind, code), "center_txt_wether_band"));
	}

	@Test
	public void phoneNumberIsCheckedBeforeAnyCodeIsSent() throws Exception {
		Dialog bind = bindDialog("phone-check");
		// Requests are cleared so the zero count below covers only this test.
		server.clearRequests();
		// Blank input counts as empty and gets its own message.
		submit(bind, "input_phone_btn_submit", "input_phone_edit_input_phone", "  ");
		assertEquals("电话号码不能为空", text(bind, "input_phone_action_text"));
		// Each of these differs from a valid number in prefix, length, a letter or a country code,
		// and gets the format message.
		for (String bad : new String[] {"12800000018", "1380000001", "138000000180", "1380000001a", "+8613800000018"}) {
			submit(bind, "input_phone_btn_submit", "input_phone_edit_input_phone", bad);
			assertEquals(bad, "请输入正确的手机号码", text(bind, "input_phone_action_text"));
		}
		// settle lets any stray request go out, so a count of zero shows that none of the checks
		// sent a code.
		Harness.settle();
		assertEquals(0, server.requests("ApiCaptchaSDK.php").size());
		sendBindCode(bind, " 19900000018 ");
		// The spaces around the number are trimmed before it is sent.
		assertEquals("19900000018", server.requests("ApiCaptchaSDK.php").get(0).get("phone"));
	}

	@Test
	public void unbindPhone() throws Exception {
		Dialog bind = bindDialog("unbind-phone");
		// The phone is bound first; tapping the same entry again then opens the bound-phone dialog
		// instead.
		click(enterCode(bind, sendBindCode(bind, "13800000019")), "center_binding_phone_liner");
		Dialog bound = Harness.dialog();
		assertEquals("13800000019", text(bound, "delete_band_tv_phone"));
		server.clearRequests();
		// Unbinding asks for confirmation, after which the unbind code dialog opens and a code is
		// requested.
		click(bound, "delete_band_btn_code_submit");
		click(Harness.dialog(), "button2");
		Dialog unbind = Harness.dialog();
		waitFor(() -> server.requests("ApiCaptchaSDK.php").size() > 0);
		// The captcha_type field marks this code as one for clearing the phone.
		assertEquals("clear_phone", server.requests("ApiCaptchaSDK.php").get(0).get("captcha_type"));
		assertEquals("未绑定", text(enterCode(unbind, server.lastCode("13800000019")), "center_txt_wether_band"));
	}

	@Test
	public void registerTempAccountAsFormal() throws Exception {
		// Temporary accounts are on only for this login. The finally turns them off even if login
		// fails, so other tests get formal accounts.
		server.setTempAccounts(true);
		Dialog center;
		try {
			center = userCenter("temp-account");
		} finally {
			server.setTempAccounts(false);
		}
		assertPage(center, "usercenter_temp_account");
		assertEquals(AccountConstants.account, text(center, "center_txt_temp_account_userName"));
		click(center, "center_register_tangu_liner");
		Dialog form = Harness.dialog();
		// Each row is a user name, password, confirmation and expected message. Names of 5 and 17
		// characters fail the length rule, all digits fail the name rule, a 5-character password
		// fails, and mismatched passwords fail.
		String[][] refused = {{"abcde", "secret1", "secret1", "用户名需在6位到16位之间！"},
				{"abcdefghijklmnopq", "secret1", "secret1", "用户名需在6位到16位之间！"},
				{"12345678", "secret1", "secret1", "用户名不能为纯数字"},
				{"player01", "12345", "12345", "密码长度为6到16位之间"},
				{"player01", "secret1", "secret2", "两次密码不一致"}};
		for (String[] f : refused) {
			submit(form, "regist_tg_account_btn_submit", "regist_tg_account_edit_userName", f[0],
					"regist_tg_account_edit_pws", f[1], "regist_tg_account_edit_confirm_pws", f[2]);
			assertEquals(f[0], f[3], text(form, "regist_tg_account_action_text"));
		}
		Harness.settle();
		// None of the refused forms may reach the register endpoint.
		assertEquals(0, server.requests("ApiRegisterFormalSDK.php").size());

		submit(form, "regist_tg_account_btn_submit", "regist_tg_account_edit_userName", "player01",
				"regist_tg_account_edit_pws", "secret1", "regist_tg_account_edit_confirm_pws", "secret1");
		center = center();
		assertPage(center, "usercenter_success");
		assertEquals("player01", text(center, "center_txt_userName"));
		// The new name is also the first saved account.
		assertEquals("player01", AccountStore.loadAccounts(activity).get(0).getUserName());
	}

	@Test
	public void changePassword() throws Exception {
		click(userCenter("change-password"), "center_change_pws_liner");
		Dialog change = Harness.dialog();
		submit(change, "change_pws_btn_submit", "change_pws_edit_new", "12345", "change_pws_edit_confirm", "12345");
		assertEquals("密码长度为6到16位之间", text(change, "change_pws_action_text"));
		submit(change, "change_pws_btn_submit", "change_pws_edit_new", "secret1", "change_pws_edit_confirm", "secret2");
		assertEquals("两次密码不一致", text(change, "change_pws_action_text"));
		// Fields keep their text, so the new password typed above stays and only the confirmation
		// is corrected to match it.
		submit(change, "change_pws_btn_submit", "change_pws_edit_confirm", "secret1");
		// Success switches back to the center, from which the change dialog is opened a second
		// time.
		click(center(), "center_change_pws_liner");

		Dialog again = Harness.dialog();
		submit(again, "change_pws_btn_submit", "change_pws_edit_new", "secret3", "change_pws_edit_confirm", "secret3");
		// The second change in the same session is refused with the wrong-original-password
		// message.
		assertEquals("原密码错误", message());
	}

	@Test
	public void realNameFromUserCenter() throws Exception {
		click(userCenter("real-name"), "center_verification_real_name");
		Dialog form = Harness.dialog();
		// The first page takes a name and id number and leads to a confirmation page. Confirming
		// submits them and shows the result page once the server answers.
		submit(form, "view1enter", "view1name", "张三", "view1pw", "11010519491231002X");
		assertTrue(shows(form, "view2"));
		click(form, "view2enter");
		waitFor(() -> shows(form, "view3"));

		// The center is opened again from the window so it reloads the now verified status.
		Dialog center = loaded(tap("float_window_usercenter"));
		assertEquals("已认证", text(center, "center_txt_wether_verify"));
		click(center, "center_verification_real_name");
		Dialog shown = Harness.dialog();
		// For a verified account the same entry shows the stored name and id number on view4.
		assertTrue(shows(shown, "view4"));
		assertEquals("张三", text(shown, "view4name"));
		assertEquals("11010519491231002X", text(shown, "view4pw"));
	}

	@Test
	public void activityAndAgreementPages() throws Exception {
		Dialog center = userCenter("activity-none");
		click(center, "center_activity_action_enter");
		// With no notice configured, the activity entry only shows a not-open message.
		assertEquals("暂未开放", message());

		// A second login runs with a notice set. After login verification and the sign-in answer,
		// waiting for the red dot query makes sure the notice was fetched before it is cleared.
		server.setNotice("https://notice.example/b", "2026-02-01");
		server.clearRequests();
		sdk.login(activity);
		waitFor(() -> server.requests("ApiLoginVerifySDK.php").size() > 0);
		Harness.settle();
		Harness.answerWeChat(0, "activity-none");
		waitFor(() -> server.requests("ApiRedDotSDK.php").size() > 0);
		Harness.settle();
		server.setNotice(null, null);
		center = loaded(tap("float_window_usercenter"));
		assertTrue(shows(center, "center_action_news_img"));
		click(center, "center_activity_action_enter");
		// Opening the activity page clears both the news marker and the static red dot flag, and
		// loads the notice URL.
		assertFalse(shows(center, "center_action_news_img"));
		assertFalse(BaseSdk.showActivityRedDot);
		assertEquals("https://notice.example/b", shadowOf((WebView) view(Harness.dialog(), "zspaywebView")).getLastLoadedUrl());

		click(center, "center_register_agreement_liner");
		String url = shadowOf((WebView) view(Harness.dialog(), "zspaywebView")).getLastLoadedUrl();
		// The agreement opened from the user center uses the alternate agreement URL, with gid
		// first in the query.
		assertTrue(url, url.startsWith(AppConfig.AGREEMENT_URL_ALT + "?gid=1001&"));
	}

	@Test
	public void customerService() throws Exception {
		login("customer-service");
		// With the server down the customer service dialog shows its fail page; its retry button
		// reloads once the server is back.
		server.setDown(true);
		Dialog service = tap("float_window_kefu");
		waitFor(() -> shows(service, "kefu_fail"));
		server.setDown(false);
		click(service, "center_getinfo_fail_btn");
		waitFor(() -> shows(service, "kefu_center"));
		// The four info fields are filled from the loaded customer service data.
		assertEquals("800000001", text(service, "infoView1"));
		assertEquals("100000001", text(service, "infoView2"));
		assertEquals("lanvadex_game", text(service, "infoView3"));
		assertEquals("400-000-0000", text(service, "infoView4"));

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// button3 and button4 copy the third and fourth values to the clipboard. button1 needs an
		// app that is not installed here, so a message says so.
		click(service, "button3");
		assertEquals("lanvadex_game", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(service, "button4");
		assertEquals("400-000-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(service, "button1");
		assertEquals("未安装QQ应用", message());
	}
}

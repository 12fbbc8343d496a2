/*
 * Robolectric tests for the game's calls after login. They cover submitGameInfo's stats reports,
 * the online stats service that enterGameView starts, and lifecycle control of that service. They
 * also cover exit with cancel and confirm, logout, real-name checks and the account entry. All
 * tests share one backend server whose requests are read by endpoint and cleared between steps.
 * Started services are read from the application shadow's queue, and a Recorder keeps the game's
 * callbacks as ordered events.
 */
package com.lanvadex.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvadex.dialog.OverlayService;
import com.lanvadex.means.AccountStore;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.msdk.api.sdk.DefaultSdk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import standin.BackendServer;

/** The game's calls after login (role reports, lifecycle, exit, logout, real name, account entry). */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	/**
	 * Shared by every test; calling clearRequests before a step keeps its counts local.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Harness.startServer();
	}

	private static HashMap<String, String> role() {
		HashMap<String, String> data = new HashMap<>();
		data.put("serverId", "s7");
		data.put("serverName", "七区");
		data.put("roleid", "r42");
		data.put("rolename", "剑客");
		data.put("roleLevel", "12");
		return data;
	}

	/** The type of each stats report that reached the server since the last clear. */
	private static List<String> reports() {
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : server.requests("ApiStatsSDK.php")) {
			out.add(r.get("type"));
		}
		return out;
	}

	/**
	 * Parses the gdata of the first report of that type, and fails with an AssertionError naming
	 * the type if there is none.
	 */
	private static JSONObject gdata(String type) throws Exception {
		for (Map<String, String> r : server.requests("ApiStatsSDK.php")) {
			if (type.equals(r.get("type"))) {
				return new JSONObject(r.get("gdata"));
			}
		}
		throw new AssertionError("no " + type + " report");
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The next start of this service the SDK asked for, or null. */
	private static Intent started(Class<?> service) {
		// Each call drains the started-service queue up to the first match and discards the
		// others, so a second call finds only a later start.
		for (Intent i; (i = app().getNextStartedService()) != null;) {
			if (service.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Plays the platform's list of running services: the stats service runs or not. */
	private static void statsServiceRunning(boolean running) {
		// The platform's running-service list is replaced, so code that asks whether the stats
		// service runs sees the chosen answer.
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ZS_tongji_onlie_server.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Collections.singletonList(info) : new ArrayList<>());
	}

	private static String lastEvent(Recorder game) {
		return game.events.get(game.events.size() - 1);
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void eachKindSendsItsReportWithTheRoleDataAndGameViewStartsTheOnlineReport() throws Exception {
		DefaultSdk sdk = Harness.loggedIn(Harness.activity(), new Recorder(), "role-player");
		Harness.settle();
		String uid = AccountConstants.uid;
		// kind, its report, the role fields that report carries besides uid and server
		String[][] kinds = {{"loginServer", "entry", "roleLevel"}, {"createRoleInfo", "role", "role"},
				{"postRoleLevel", "level", "role roleLevel"}, {"loginServerBefore", "entry_before", ""},
				{"enterGameView", "game_view", "role roleLevel"}};
		// For each kind the test clears, submits and waits for the first report. It then settles
		// so any extra report would also be caught, and checks there is exactly one.
		for (String[] kind : kinds) {
			server.clearRequests();
			ShadowLog.clear();
			sdk.submitGameInfo(kind[0], role());
			Harness.waitFor(() -> !reports().isEmpty());
			Harness.settle();
			assertEquals(kind[0], Collections.singletonList(kind[1]), reports());
			JSONObject gdata = gdata(kind[1]);
			assertEquals(uid, gdata.getString("uid"));
			assertEquals("s7", gdata.getString("server"));
			// As an example, postRoleLevel must send a level report whose role is the role name
			// and whose roleLevel is 12. loginServerBefore checks only uid and server.
			for (String field : kind[2].isEmpty() ? new String[0] : kind[2].split(" ")) {
				assertEquals(kind[1], field.equals("role") ? "剑客" : "12", gdata.optString(field));
			}
			// The test-mode echo of each call must also be logged.
			assertTrue(logged("LanvadexSdk", "测试模式 submitGameInfo " + kind[0] + " " + role()));
		}

		// The platform runs the stats service that enterGameView started: it reports online at once,
		// again every five minutes, and no more once destroyed.
		Intent intent = started(ZS_tongji_onlie_server.class);
		assertNotNull(intent);
		server.clearRequests();
		// The service is created with the exact intent the SDK started it with, as the platform
		// would.
		ZS_tongji_onlie_server service = Robolectric.buildService(ZS_tongji_onlie_server.class, intent).create().get();
		Harness.waitFor(() -> !reports().isEmpty());
		assertEquals(Collections.singletonList("online"), reports());
		Map<String, String> online = server.requests("ApiStatsSDK.php").get(0);
		assertEquals("1", online.get("pkid"));
		JSONObject pdata = new JSONObject(online.get("pdata"));
		assertEquals("1.0.0", pdata.getString("sdkver"));
		// The ip must be non-empty so that comparing it with the configured user ip proves
		// something.
		assertFalse(BaseSdk.gameConfig.getUserIp().isEmpty());
		assertEquals(BaseSdk.gameConfig.getUserIp(), pdata.getString("ip"));
		JSONObject gdata = gdata("online");
		// The config values and the role from the last enterGameView call reach the online
		// report's gdata.
		String[][] fields = {{"uid", uid}, {"pid", "1"}, {"cid", "1"}, {"aid", "1"}, {"game", "1001"}, {"areaId", "1"},
				{"server", "s7"}, {"role", "剑客"}, {"roleLevel", "12"}, {"adtype", "1"}};
		for (String[] field : fields) {
			assertEquals(field[0], field[1], gdata.getString(field[0]));
		}
		// Five minutes of looper time bring a second report; after onDestroy, ten more minutes
		// bring none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Harness.waitFor(() -> reports().size() == 2);
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Harness.settle();
		assertEquals(Arrays.asList("online", "online"), reports());
	}

	@Test
	public void withoutUidNoKindReports() {
		Harness.platform();
		DefaultSdk sdk = Harness.newSdk(Harness.activity(), new Recorder(), Harness.config());
		// The SDK's start sends an open report; waiting for it keeps that request out of the
		// checked window.
		Harness.waitFor(() -> reports().contains("open"));
		server.clearRequests();
		// Clearing started services means any stats service found later came from these submits.
		app().clearStartedServices();
		for (String kind : new String[] {"loginServer", "createRoleInfo", "postRoleLevel", "loginServerBefore", "enterGameView"}) {
			sdk.submitGameInfo(kind, role());
		}
		Harness.settle();
		List<String> sent = reports();
		sent.removeIf("open"::equals); // an earlier game's start may still be retrying its notice request
		assertEquals(Collections.emptyList(), sent);
		// Without a uid, enterGameView also starts no stats service.
		assertNull(started(ZS_tongji_onlie_server.class));
	}

	@Test
	public void lifecycleTurnsTheOnlineReportOnAndOffAndReachesAnalytics() throws Exception {
		DefaultSdk sdk = Harness.loggedIn(Harness.activity(), new Recorder(), "life-player");
		sdk.submitGameInfo("loginServer", role());
		sdk.onResume();
		// Resuming before enterGameView starts nothing; entering the game view starts the service
		// at once.
		assertNull("not entered yet", started(ZS_tongji_onlie_server.class));
		sdk.submitGameInfo("enterGameView", role());
		assertNotNull(started(ZS_tongji_onlie_server.class));
		// The service is reported running so that onStop has something to stop.
		statsServiceRunning(true);
		ShadowLog.clear();

		sdk.onPause();
		sdk.onStop();
		assertEquals(ZS_tongji_onlie_server.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		// With the service reported stopped, resume restarts it, and a second resume adds no
		// second start.
		statsServiceRunning(false);
		sdk.onResume();
		sdk.onResume();
		Intent intent = started(ZS_tongji_onlie_server.class);
		assertNotNull(intent);
		assertNull("once", started(ZS_tongji_onlie_server.class));
		// Pause and resume also reach the analytics log.
		assertTrue(logged("AppLogStandIn", "pause"));
		assertTrue(logged("AppLogStandIn", "resume"));

		server.clearRequests();
		ZS_tongji_onlie_server service = Robolectric.buildService(ZS_tongji_onlie_server.class, intent).create().get();
		Harness.waitFor(() -> reports().contains("online"));
		service.onDestroy();
	}

	@Test
	public void exitGameCancelThenConfirm() throws Exception {
		Recorder game = new Recorder();
		Activity activity = Harness.activity();
		DefaultSdk sdk = Harness.loggedIn(activity, game, "exit-player");
		sdk.exitGame(activity);
		// Cancelling the exit prompt reports code 2 and keeps the login: uid still matches the one
		// given to onLogin.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.settle();
		assertEquals("onExit:2", lastEvent(game));
		assertEquals(AccountConstants.uid, game.last("onLogin").getString("uid"));

		sdk.exitGame(activity);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming reports code 1, clears uid and token, stops the overlay service and unbinds
		// one connection.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.settle();
		assertEquals("onExit:1", lastEvent(game));
		assertEquals("", AccountConstants.uid);
		assertEquals("", AccountConstants.token);
		assertEquals(OverlayService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		assertEquals(1, app().getUnboundServiceConnections().size());
	}

	@Test
	public void logoutForgetsTheStoredLogin() throws Exception {
		Recorder game = new Recorder();
		Activity activity = Harness.activity();
		DefaultSdk sdk = Harness.loggedIn(activity, game, "logout-player");
		sdk.logout(activity);
		assertEquals("onLogout:1", lastEvent(game));
		// Logout clears both the session token and the stored third-party login token.
		assertEquals("", AccountConstants.token);
		assertEquals("", AccountStore.get(activity, "threeLoginToken", ""));

		server.clearRequests();
		sdk.login(activity);
		Harness.waitFor(() -> server.requests("ApiLoginVerifySDK.php").size() > 0);
		Harness.settle();
		// With no stored token, the next login skips auto-login and waits for a fresh sign-in
		// answer before any login callback.
		assertEquals(Collections.emptyList(), server.requests("ApiThirdAutoLoginSDK.php"));
		assertEquals("onLogout:1", lastEvent(game));
		Harness.answerWeChat(0, "logout-player");
		Harness.waitFor(() -> lastEvent(game).equals("onLogin:1"));
		// That answer leads to exactly one third-party login request and a new onLogin with code
		// 1.
		assertEquals(1, server.requests("ApiThirdLoginSDK.php").size());
	}

	@Test
	public void realNameAuthChecksTheIdCard() throws Exception {
		Recorder guest = new Recorder();
		Harness.platform();
		// Without a login, realNameAuth reports result 2 right away.
		Harness.newSdk(Harness.activity(), guest, Harness.config()).realNameAuth();
		assertEquals("onRealNameResult:2", lastEvent(guest));

		Recorder game = new Recorder();
		DefaultSdk sdk = Harness.loggedIn(Harness.activity(), game, "real-name-player");
		sdk.realNameAuth();
		Dialog dialog = Harness.dialog();
		// Standard output is captured while typing, so the test can check that neither the name
		// nor the id number is printed. The finally restores it even on failure.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Harness.type(dialog, "et_name", "李a1");
			Harness.type(dialog, "et_card", "1101-0519491231002x");
		} finally {
			System.setOut(out);
		}
		String logged = new String(printed.toByteArray(), "UTF-8");
		assertFalse(logged, logged.contains("李") || logged.contains("0519491231002"));
		// The fields filter their input: the Latin letter and the digit are dropped from the name,
		// and the dash from the card number.
		assertEquals("李", ((TextView) Harness.view(dialog, "et_name")).getText().toString());
		assertEquals("11010519491231002x", ((TextView) Harness.view(dialog, "et_card")).getText().toString());

		// A one-character name passes the dialog and is refused by the check (flag 1001).
		Harness.click(dialog, "btn_submit");
		// The refusal reports code 2, shows its message and leaves the form open for correction.
		Harness.waitFor(() -> game.events.contains("onRealNameResult:2"));
		Dialog refusal = Harness.dialog();
		assertEquals("姓名不正确", ((TextView) Harness.view(refusal, "action_text")).getText().toString());
		assertTrue(dialog.isShowing());

		Harness.type(dialog, "et_name", "李四");
		Harness.click(dialog, "btn_submit");
		// A two-character name passes; the check request carries the session uid and token, and
		// the form closes.
		Harness.waitFor(() -> game.events.contains("onRealNameResult:1"));
		List<Map<String, String>> checks = server.requests("ApiCheckIDCardSDK.php");
		Map<String, String> check = checks.get(checks.size() - 1);
		assertEquals(AccountConstants.uid, check.get("uid"));
		assertEquals(AccountConstants.token, check.get("token"));
		assertFalse(dialog.isShowing());
		// The messages close themselves after two seconds, from a timer: let them, within this test.
		Harness.waitFor(() -> !refusal.isShowing());
	}

	@Test
	public void accountEntryEndsTheSessionThroughTheAntiAddictionDialog() throws Exception {
		Recorder game = new Recorder();
		DefaultSdk sdk = Harness.loggedIn(Harness.activity(), game, "entry-player");
		// The account entry opens the anti-addiction prompt; confirming it exits with code 1,
		// clears the uid and closes the dialog.
		sdk.showAccountEntry();
		Dialog dialog = Harness.dialog();
		assertEquals("防沉迷提示", ((TextView) Harness.view(dialog, "action_one_dailog_tittle")).getText().toString());
		Harness.click(dialog, "action_one_dailog_action_btn_confirm");
		assertEquals("onExit:1", lastEvent(game));
		assertEquals("", AccountConstants.uid);
		assertFalse(dialog.isShowing());
	}
}

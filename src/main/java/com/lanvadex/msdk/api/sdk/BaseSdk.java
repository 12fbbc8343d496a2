/*
 * Provides the abstract base of a game SDK. It routes the game's login, payment, role reporting,
 * anti-addiction, real-name and exit calls to a server client and reports the outcome through a
 * DialogCallback. The constructor keeps the context, callback and config in static fields, builds
 * a ServerRequest and a LoginManager on top of it, and starts and binds the overlay service that
 * owns the floating window. Login runs in a fixed order: login resets the account state and calls
 * initSdk(1); initSdk verifies the app with the server and stores the play-time settings and sign;
 * doLogin then either auto-logs in with stored third-party credentials or hands off to the
 * subclass. The pid value "1" selects the single-platform path throughout, and all other pids go
 * through the abstract subclass hooks. Shared state lives in the public static fields, in the
 * static uid, token and account of AccountConstants, and in AccountStore, which persists the
 * third-party credentials between runs.
 */
package com.lanvadex.msdk.api.sdk;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lanvadex.analytics.AnalyticsBridge;
import com.lanvadex.dialog.OverlayService;
import com.lanvadex.means.AccountStore;
import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkLog;
import com.lanvadex.msdk.FloatWindowState;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.TestSdk;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.msdk.api.callback.SdkApi;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.PaySelectDialog;
import com.pay.dialog.RealNameDialog;
import com.pay.dialog.view.common.ConfirmDialog;
import com.pay.dialog.view.common.OneButtonDialog;
import com.pay.dialog.view.common.UpdateDialog;
import com.loopj.android.http.RequestParams;
import com.report.ReportManager;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdk implements SdkApi {

	/**
	 * Created in the constructor; it receives the uid after each successful third-party login.
	 */
	private ReportManager reportManager;
	private AnalyticsBridge analyticsManager;
	/**
	 * Static, so every instance and every static reader sees the context passed to the most recent
	 * constructor.
	 */
	protected static Context appContext;
	/**
	 * Built before sdkHelper in the constructor, because LoginManager takes it as an argument.
	 */
	protected ServerRequest serverApi = null;
	public LoginManager sdkHelper = null;
	/**
	 * Empty until initSdk receives a verified reply; it is then reused by every later login and
	 * monitor report.
	 */
	public static String sign = "";
	public static String forumUrl = "";


	/**
	 * Set true only by the enterGameView action of submitGameInfo, and set false by login, logout
	 * and destroyLoginSession.
	 */
	public static boolean isGameEntered = false;
	public static boolean isLoggedIn = false;

	/**
	 * Replaced by optInt on every verified initSdk reply, so it becomes 0 when the reply has no
	 * playtime_limit_time.
	 */
	public static int playtimeLimitTime = 300;
	/**
	 * When true, a successful login goes through a token or real-name check before the game is
	 * told about it.
	 */
	public static boolean playtimeLimited = false;
	public static boolean isMinor = false;
	public static boolean isSdkReady = false;
	/**
	 * Set in onLoginResult once the game has been told about a login; onResume only refreshes the
	 * floating window after this is true.
	 */
	public static boolean loginReported = false;
	public static boolean showActivityRedDot = false;
	/**
	 * Shared config into which request and response times, memory, login status and login result
	 * are written before the monitor reports read them.
	 */
	public static ActionCallback gameConfig;
	//玩家登录支付回调
	protected static DialogCallback sdkCallback;
	//浮窗服务类
	private OverlayService sdkService;
	/**
	 * Set at the start of initSdk and cleared again once verification ends or login begins.
	 */
	public static boolean loginInProgress = false;
	private Properties sdkProperties;
	private ActivityManager activityManager;
	/**
	 * Turned on by init when the properties file has test=1; submitGameInfo then forwards every
	 * call to testSdk.
	 */
	private boolean isTestMode = false;
	private TestSdk testSdk;
	public static String activityUrl = "";
	//服务连接
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			sdkService = ((OverlayService.LocalBinder) service).getService();
			onLoginServiceReady();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			sdkService = null;
		}
	};

	//登录状态
	String threeLoginUid ="";
	/**
	 * Cached from AccountStore by doLogin for the auto-login request; wxdata is passed to the game
	 * in the success bundle.
	 */
	String threeLoginToken ="";
	String wxdata ="";

	/**
	 * The callback and config must be non-null, because they are read here and by almost every
	 * method. Any failure while starting or binding the overlay service is swallowed, so the SDK
	 * still runs without a floating window and sdkService simply stays null.
	 */
	public BaseSdk(Context context, ActionCallback config, DialogCallback callback) {
		appContext = context;
		sdkCallback = callback;
		gameConfig = config;
		com.lanvadex.msdk.auth.AppConfig.init(context);
		SdkManager.getInstance().register(this, context, callback);
		reportManager = new ReportManager(appContext);
		analyticsManager = new AnalyticsBridge(appContext);
		SdkLog.debug("调用 初始化打印的信息"+"sdk版本"+gameConfig.getSdkVersion()+
				"本地平台判断"+gameConfig.getPid()+"游戏id"+
				gameConfig.getGameId()+"渠道号"+gameConfig.getCid()+
				"地区"+gameConfig.getAreaId());
		serverApi = new ServerRequest(appContext);
		sdkHelper = new LoginManager(serverApi,context,config,callback);
		try {
			Intent intent = new Intent(appContext.getApplicationContext(), OverlayService.class);
			intent.setPackage(appContext.getPackageName());
			appContext.getApplicationContext().startService(intent);
			appContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception ignored) {
		}

		ReportManager.init();
	}

	// 登录
	private void loginWeChat(Context context, int loginType) {
		System.out.println("我进入微信登录-----");
		if (sdkCallback == null || gameConfig.getGameId() == null) {
			Bundle bundle = new Bundle();
			bundle.putString("errorMessage", "必要参数不能为空");
			sdkCallback.onLogin(2, bundle);
		} else {
			// This checks that the app holds the INTERNET permission, not whether a network is
			// currently reachable.
			if (appContext.checkCallingOrSelfPermission(permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				sdkCallback.onLogin(2, new Bundle());
				ResourceUtil.showToast(appContext, "请确保网络链接正常");
			} else {
				// 正常登录
				startWeChatLogin();
				System.out.println("登录微信------");
			}
		}

	}


	// 初始化
	public void initSdk(final int loginType) {
		this.loginType = loginType;
		// This flag is cleared again on every exit path: the failure callback, a rejected
		// verification, a parse exception, doLogin and clearLoginInProgress.
		loginInProgress = true;
		System.out.println("初始化监听值"+sdkCallback);
		// The request carries the MD5 of the app signature; the trailing true is passed through to
		// ServerRequest.
		serverApi.verifyLogin(ResourceUtil.getSignatureMd5(appContext), gameConfig, new RequestCallback() {

			@Override
			public void onSuccess(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					if (jsonObject.getBoolean("status")) {

						SdkLog.debug("参数验证正确");
						JSONObject infoObj = new JSONObject(string).getJSONObject("info");
						// 表示成功
						forumUrl = infoObj.optString("forum_url");
						// A reply such as {"playtime_limit_time":120,"playtime_limit":true} sets
						// the limit to 120 and routes later logins through the limit check.
						playtimeLimitTime = infoObj.optInt("playtime_limit_time");
						playtimeLimited = infoObj.optBoolean("playtime_limit");

						System.out.println("///////////" + infoObj.optBoolean("playtime_limit"));
						// 计算签名
						sign = serverApi.buildStatParams(appContext, gameConfig.getUserIp(), gameConfig.getSdkVersion());
						// 入口打点
						serverApi.reportLoginView(gameConfig, new RequestCallback() {

							@Override
							public void onSuccess(String string) {
							}

							@Override
							public void onFailure(String string) {
							}
						}, sign, false);

						// Type 1 continues to doLogin. Type 2 starts WeChat login only when pid is
						// "1", but always stamps the request time and memory and clears the
						// in-progress flag. Any other type does nothing further.
						if (loginType ==1) {
							doLogin();
						} else if (loginType == 2) {
							if (gameConfig.getPid().equals("1")) {
								loginWeChat(appContext , 2);
							}

							// java.sql.Date is used only for getTime, which returns the same epoch
							// milliseconds; the value is stored both as a long and as a decimal
							// string.
							Date date1 = new Date(System.currentTimeMillis());
							gameConfig.setRequestTime(date1.getTime());
							gameConfig.setRequestTimestamp(date1.getTime() + "");
							System.out.println("请求时间" + gameConfig.getRequestTimestamp());
							// 请求内存
							gameConfig.setRequestMemory(getMemoryUsage());
							clearLoginInProgress(appContext);

						}
					} else {
						loginInProgress = false;
						SdkLog.debug("认证返回值" + jsonObject.getString("info"));
						JSONObject infoObj = new JSONObject(string).getJSONObject("info");
						// State "0" shows nothing. State "1" maps to dialog mode 1, "2" to mode 2,
						// and any other non-zero value, for example "5", falls back to mode 1.
						if (!infoObj.optString("state").equals("0")) {
							final int updateStatus = (infoObj.optString("state").equals("1")) ? 1 : ((infoObj.optString("state").equals("2")) ? 2 : 1);
							// Each literal "enter" in the message becomes a line break, so "Update
							// nowenterRestart" shows on two lines.
							final String info = infoObj.optString("message").replaceAll("enter", "\n");
							final UpdateDialog updateDialog = new UpdateDialog(appContext, new DialogResultListener() {
								@Override
								public void onResult(int i, Bundle bundle) {
									// Only result code 2 acts; it opens the reply's url in a
									// viewer through ACTION_VIEW.
									if (i == 2) {
										Uri uri = Uri.parse(infoObj.optString("url"));
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										appContext.startActivity(intent);
									}
								}
							}, updateStatus, info);
							if (!updateDialog.isShowing()) {
								updateDialog.show();
							}

						}
					}
				} catch (Exception e) {
					// Any exception, for example an info field that is not an object, ends as a
					// login failure with an empty bundle.
					loginInProgress = false;
					onLoginFailed(loginType, new Bundle());
				}
			}

			@Override
			public void onFailure(String string) {
				loginInProgress = false;
				SdkLog.debug("网络连接错误" );
				Message message = new Message();
				// The handler shows the network error dialog for any message, so the value of what
				// is not read there.
				message.what = 1;
				networkErrorHandler.sendMessage(message);
			}
		}, true);

	}


	// 登录接口
	private void doLogin() {
		loginInProgress = false;
		if (gameConfig.getPid().equals("1")) {
			threeLoginUid = (String) AccountStore.get(appContext, "threeLoginUid", "");
			threeLoginToken =  (String) AccountStore.get(appContext, "threeLoginToken", "");
			if (!"".equals(threeLoginUid) && !"".equals(threeLoginToken)) {
				try {
					wxdata = (String) AccountStore.get(appContext, "wxdata","");
					serverApi.thirdPartyAutoLogin(appContext, threeLoginUid, threeLoginToken, new RequestCallback() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void onSuccess(String string) {
							try {
								Date date1 = new Date(System.currentTimeMillis());
								gameConfig.setResponseTime(date1.getTime());
								gameConfig.setResponseMemory(getMemoryUsage());
								JSONObject jsonObject2 = new JSONObject(string);
								// optBoolean yields false for a missing status, so a reply without
								// it takes the rejection branch.
								if ((jsonObject2.optBoolean("status"))) {
									gameConfig.setLoginStatus("1");
									JSONObject infoObj = new JSONObject(string).getJSONObject("info");
									// gameConfig receives a trimmed copy of the reply, {status,
									// info:{uid, account, token}}, serialised by
									// ResourceUtil.toJson.
									HashMap loginResult = new HashMap();
									HashMap info = new HashMap();
									loginResult.put("status", jsonObject2.opt("status"));
									info.put("uid", infoObj.opt("uid"));
									info.put("account", infoObj.opt("account"));
									info.put("token", infoObj.opt("token"));
									loginResult.put("info", info);
									gameConfig.setLoginResult(ResourceUtil.toJson(loginResult));
									final Bundle resultBundle = new Bundle();
									resultBundle.putString("uid", infoObj.optString("uid") + "");
									resultBundle.putString("token", infoObj.optString("token") + "");
									// getString throws when is_auth is absent, which skips the
									// success callback and reports a failure instead.
									resultBundle.putString("is_auth", infoObj.getString("is_auth") + "");
									resultBundle.putString("wxdata", wxdata + "");
									System.out.println("自动登录后获取到的微信数据"+wxdata);
									AccountConstants.account = infoObj.optString("account");
									AccountConstants.uid = infoObj.optString("uid");
									AccountConstants.token = infoObj.optString("token");
									onLoginResult(loginType, resultBundle);
									sdkHelper.reportLoginInfo(serverApi,appContext,gameConfig,sign);
									reportManager.setUserId(infoObj.getString("uid"));
								} else {
									// A rejected auto-login wipes the stored credentials, so the
									// next doLogin goes straight to the WeChat path.
									AccountStore.put(appContext, "threeLoginUid", "");
									AccountStore.put(appContext, "threeLoginToken", "");
									AccountStore.put(appContext, "wxdata", "");
									gameConfig.setLoginStatus("0");
									gameConfig.setLoginResult(jsonObject2.getString("info") + "");
									AccountConstants.token =  "";
									onLoginFailed(loginType, new Bundle());
								}
								// The login monitor report is sent after both the accepted and the
								// rejected branch, but not when parsing throws.
								sdkHelper.reportLoginMonitor(serverApi,appContext,gameConfig,sign);
							} catch (JSONException e) {
								e.printStackTrace();
								onLoginFailed(loginType,new Bundle());
							}
						}
						@Override
						public void onFailure(String string) {
							onLoginFailed(loginType,new Bundle());
						}
					} , true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				SdkLog.debug("调用单平台登录");
				loginWeChat(appContext, 1);
			}
		} else {
			SdkLog.debug("调用多平台登录");
			// The same request stamps that initSdk sets for type 2 are set here, before the
			// subclass sends its login request.
			Date date1 = new Date(System.currentTimeMillis());
			gameConfig.setRequestTime(date1.getTime());
			gameConfig.setRequestTimestamp(date1.getTime() + "");
			System.out.println("请求时间" + gameConfig.getRequestTimestamp());
			// 请求内存
			gameConfig.setRequestMemory(getMemoryUsage());
			// Platforms other than "1" hand login to the subclass through startMultiPlatformLogin,
			// passing a fresh RequestParams and a snapshot of the config.
			startMultiPlatformLogin(new RequestParams(), buildUserInfo(), 1);
		}
	}

	/**
	 * The subclass performs the platform login; handleMultiLoginResult is the shared parser
	 * available to it for the reply.
	 */
	protected abstract void startMultiPlatformLogin(RequestParams requestParams, AccountConstants accountConstants, int loginType);

	// 启动微信登录
	private void startWeChatLogin() {
		// The auth LoginManager is obtained by the current callback, so it reports to the same
		// DialogCallback.
		com.lanvadex.msdk.auth.LoginManager.getInstance(sdkCallback).loginWeChat(appContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkLog.debug("onActivityResult");
		// Forwarded so that the result of the WeChat authorisation returns to the auth
		// LoginManager.
		com.lanvadex.msdk.auth.LoginManager.getInstance(sdkCallback).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With a play-time limit, verifyToken takes over and the game is not notified here. Otherwise,
	 * type 1 reports onLogin(1), any other type reports onRelogin(1), and then the popup status is
	 * queried for this game and uid.
	 */
	public void onLoginResult(int loginType, Bundle resultBundle) {
		if (playtimeLimited) {
			sdkHelper.verifyToken(resultBundle,loginType);
		} else {
			loginReported = true;
			if (loginType == 1) {
				sdkCallback.onLogin(1, resultBundle);
			}else{
				sdkCallback.onRelogin(1, resultBundle);
			}
			sdkHelper.queryPopupStatus(gameConfig.getGameId(),resultBundle.getString("uid"));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SdkLog.debug("onRequestPermissionsResult");
	}

	/**
	 * Resets the window, the stat service and the account fields before logging in. A null context
	 * returns after that reset, so the old session is cleared but no login starts.
	 */
	@Override
	public void login(Context context) {
		isGameEntered = false;
		SdkLog.debug("登录");
		hideFloatWindow();
		clearServiceSession();
		serverApi.toggleStatService(false, context, gameConfig, new RequestCallback() {
			@Override
			public void onSuccess(String string) {
			}
			@Override
			public void onFailure(String string) {
			}
		});
		isLoggedIn = false;
		AccountConstants.uid = "";
		AccountConstants.token = "";
		AccountConstants.account = "";
		if (AccountConstants.token != ""){
			AccountConstants.token = "";
		}
		if (context==null){
			SdkLog.debug("登录context is null");
			return;
		}
		// 初始化登录
		initSdk(1);
	};
	//支付实现方法
	@Override
	public void pay(final Context context , final HashMap<String, String> map) {
		SdkLog.debug("支付");
		clearServiceSession();
		if (AccountConstants.token.equals("")){
			Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
			// 支付失败的回调
			Bundle bundle = new Bundle();
			bundle.putString("errorMessage", "未登录");
			sdkCallback.onPayResult(2,bundle);
		}else {
			sdkHelper.fillParams(map, gameConfig);

			if(gameConfig.getPid().equals("1")) {
				try {
					// For pid "1" the server picks the pay dialog mode. A type other than "2", a
					// false status, a parse error or a failed request all open mode 3.
					serverApi.preparePayQuery(context, gameConfig, map, new RequestCallback() {
						@Override
						public void onSuccess(String string) {
							try {
								JSONObject jsonObject = new JSONObject(string);
								if (jsonObject.getBoolean("status")) {
									JSONObject infoObj = new JSONObject(string).getJSONObject("info");
									if (infoObj.optString("type").equals("2")) {
										JSONArray payTypeList = infoObj.optJSONArray("pay_type_list");
										// pay_type_list ["0","1"] selects dialog mode 2 and
										// ["1","0"] selects mode 1; any other pair selects 3. A
										// list with fewer than two entries, like a reply that
										// can't be read, selects 3 too.
										if (payTypeList.getString(0).equals("0") && payTypeList.getString(1).equals("1")) {
											showPayDialog(context, map, 2);
										} else if (payTypeList.getString(0).equals("1") && (payTypeList.getString(1).equals("0"))) {
											showPayDialog(context, map, 1);
										} else {
											showPayDialog(context, map, 3);
										}
									} else {
										showPayDialog(context, map, 3);
									}
								} else {
									showPayDialog(context, map, 3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showPayDialog(context, map, 3);
							}
						}
						@Override
						public void onFailure(String string) {
							showPayDialog(context, map, 3);
						}
					}, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				SdkLog.debug("调用多平台支付");
				// The same RequestParams instance is passed to uploadOrder and then to
				// startPayment, so the subclass sees whatever the upload placed in it.
				final RequestParams param = new RequestParams();
				serverApi.uploadOrder(param,map, new RequestCallback() {
					@Override
					public void onSuccess(String string) {
						try {
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getBoolean("status")) {
								JSONObject infoObj = new JSONObject(string).getJSONObject("info");
								startPayment(param, context , map, infoObj);
							}else{
								String message = jsonObject.optString("info").replaceAll("enter","\n");
								final UpdateDialog errorDialog = new UpdateDialog(context, new DialogResultListener() {
									@Override
									public void onResult(int i, Bundle bundle) {
									}
								}, 1, message);
								if (!errorDialog.isShowing()) {
									errorDialog.show();
								}
								SdkLog.debug(jsonObject.getString("info")+"\n"+message);
								Bundle bundle = new Bundle();
								bundle.putString("errorMessage", jsonObject.getString("info"));
								sdkCallback.onPayResult(2,bundle);
							}
						} catch (Exception ignored) {
							// A parse failure reuses onFailure, so the raw reply becomes the
							// errorMessage and a network toast is shown.
							onFailure(string);
						}
					}
					@Override
					public void onFailure(String string) {
						Bundle bundle = new Bundle();
						bundle.putString("errorMessage", string);
						sdkCallback.onPayResult(2,bundle);
						ResourceUtil.showToast(context, "网络错误");
					}
				},true);

			}

		}

	}
	//具体实现支付方法
	protected abstract void startPayment(RequestParams param, Context context, HashMap<String, String> map, JSONObject jsonObject);

	/**
	 * The platform argument is the dialog mode chosen in pay: 1, 2 or 3.
	 */
	public void showPayDialog(Context context,  HashMap<String, String>  map, int platform) {
		PaySelectDialog paySelectDialog = new PaySelectDialog(context , serverApi, map , sdkCallback, platform);
		paySelectDialog.show();
	}



	@Override
	public void onNewIntent(Intent intent) {
		SdkLog.debug("onNewIntent");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SdkLog.debug("onConfigurationChanged");
	}

	// 初始化接口
	@Override
	public void init(DialogCallback callback) {
		sdkProperties = ResourceUtil.loadProperties(appContext, AppConfig.CONFIG_FILE);
		boolean isExit = "1".equals(sdkProperties.getProperty("isexit"));
		boolean isTest = "1".equals(sdkProperties.getProperty("test"));
		if (isTest) {
			isTestMode = true;
			testSdk = new TestSdk();
		}
		startInit(callback,isExit);
		System.out.println("我是走第一吗");
	}
	/**
	 * Only type 2 produces a callback; any other type builds an empty bundle and returns.
	 */
	public void sendErrorResult(DialogCallback sdkCallback,int type, String message,int loginType) {
		Bundle bundle = new Bundle();
		if (type == 2){
			bundle.putString("errorMessage", message);
			if (loginType == 1) {
				sdkCallback.onLogin(2, bundle);
			}else{
				sdkCallback.onRelogin(2, bundle);
			}
		}
	}

	/**
	 * Handler() with no looper binds to the thread that constructs this object. The dialog is
	 * built once and reused, and pressing its button reports a failure for the current loginType.
	 */
	Handler networkErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(networkErrorDialog == null){
				networkErrorDialog = new OneButtonDialog(appContext, new DialogResultListener() {
					@Override
					public void onResult(int res, Bundle resultData) {
						sendErrorResult(sdkCallback,2,"网络连接错误",loginType);
					}
				}, "网络连接错误" ,"确定");
			}
			networkErrorDialog.setCancelable(false);
			networkErrorDialog.show();
		}
	};
	/**
	 * Counts onResume calls; the equality test in onResume makes the debug flag write happen once,
	 * on the tenth resume.
	 */
	private int resumeCount = 0;
	private int loginType = 1;
	OneButtonDialog networkErrorDialog ;
	protected abstract void startInit(DialogCallback sdkCallback,boolean isexit);
	/**
	 * Called by handleMultiLoginResult when the real-name query reports is_outtime, in place of
	 * the success callback.
	 */
	protected abstract void handleLoginResult(Bundle resultBundle,int loginType);
	// 多登录回调
	protected  void handleMultiLoginResult(String string, final int loginType) {
		try {
			Date date1 = new Date(System.currentTimeMillis());
			gameConfig.setResponseTime(date1.getTime());
			gameConfig.setResponseMemory(getMemoryUsage());
			gameConfig.setLoginResult(string);
			JSONObject jsonObject = new JSONObject(string);
			if ((jsonObject.getBoolean("status"))) {
				gameConfig.setLoginStatus("1");
				JSONObject infoObj = new JSONObject(string).getJSONObject("info");
				AccountConstants.token = infoObj.getString("token");
				// For game ids "13" and "8", the static uid is taken from info.extend.tg_uid,
				// while the bundle below still carries info.uid; for example, uid "501" with
				// tg_uid "9001" yields a static uid of "9001" and a bundle uid of "501".
				AccountConstants.uid = "13".equals(gameConfig.getGameId()) || "8".equals(gameConfig.getGameId())? new JSONObject(string).optJSONObject("info").optJSONObject("extend").getString("tg_uid"):infoObj.getString("uid");

				final Bundle bundle = new Bundle();
				bundle.putString("uid", infoObj.getString("uid") + "");
				bundle.putString("token", infoObj.getString("token") + "");
				SdkLog.debug("登录成功");
				// This overwrites the raw reply stored at the start with a prefixed copy.
				gameConfig.setLoginResult(  "多平台登录成功" + string);
				serverApi.reportLogin(gameConfig, new RequestCallback() {
					@Override
					public void onSuccess(String string) {
					}
					@Override
					public void onFailure(String string) {
					}
				}, sign);
				// With a play-time limit, is_outtime true defers to handleLoginResult. False runs
				// onLoginSuccess and then reports success. A failed query reports code 2 with the
				// same uid and token bundle.
				if (playtimeLimited) {
					serverApi.queryRealName(AccountConstants.uid ,AccountConstants.token, new RequestCallback() {
						@Override
						public void onFailure(String string) {
							ResourceUtil.showToast(appContext, "网络请求错误");
							//失败回调
							if (loginType == 1) {
								sdkCallback.onLogin(2, bundle);
							}else{
								sdkCallback.onRelogin(2, bundle);
							}
						}
						@Override
						public void onSuccess(String string) {
							try {
								
								JSONObject jsonObject = new JSONObject(string);
								if (jsonObject.getBoolean("is_outtime")) {
									handleLoginResult(bundle,loginType);
								} else {
									onLoginSuccess();
									if (loginType == 1) {
										sdkCallback.onLogin(1, bundle);
									}else{
										sdkCallback.onRelogin(1, bundle);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onLoginFailed(loginType, new Bundle());
							}
						}
					});
				} else {
					if (loginType == 1) {
						sdkCallback.onLogin(1, bundle);
					}else{
						sdkCallback.onRelogin(1, bundle);
					}
				}

			} else {
				gameConfig.setLoginStatus("0");
				gameConfig.setLoginResult("多平台登录失败" + string);
				SdkLog.debug("登录失败" + string);
				Bundle bundle = new Bundle();
				bundle.putString("errorMessage", "登录失败" + string);
				sdkCallback.onLogin(2,bundle);
			}
			// 登录后的接口监控回调
			serverApi.reportLoginMonitor(gameConfig, new RequestCallback() {
				@Override
				public void onSuccess(String string) {
				}
				@Override
				public void onFailure(String string) {
				}
			}, sign);
		} catch (Exception e) {
			onLoginFailed(loginType, new Bundle());
		}
	}



	@Override
	public void loginWithCredentials(String type, String token, String openId, String code) {
		Date date1 = new Date(System.currentTimeMillis());
		gameConfig.setRequestTime(date1.getTime());
		gameConfig.setRequestTimestamp(date1.getTime()+"");
		gameConfig.setRequestMemory(getMemoryUsage());
		serverApi.uploadThirdPartyLogin(type, token ,openId, code, gameConfig, sign , new RequestCallback() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(String string) {
				try {
					Date date1 = new Date(System.currentTimeMillis());
					gameConfig.setResponseTime(date1.getTime());
					gameConfig.setResponseMemory(getMemoryUsage());
					JSONObject jsonObject2 = new JSONObject(string);
					if ((jsonObject2.getBoolean("status"))) {
						gameConfig.setLoginStatus("1");
						JSONObject infoObj = new JSONObject(string).getJSONObject("info");
						HashMap loginResult = new HashMap();
						HashMap info = new HashMap();
						loginResult.put("status", jsonObject2.get("status"));
						loginResult.put("flag", jsonObject2.get("flag"));
						loginResult.put("url", jsonObject2.get("url"));
						info.put("uid", infoObj.get("uid"));
						info.put("account", infoObj.get("account"));
						info.put("token", infoObj.get("token"));
						loginResult.put("info", info);
						gameConfig.setLoginResult(ResourceUtil.toJson(loginResult));
						final Bundle resultBundle = new Bundle();
						resultBundle.putString("uid", infoObj.getString("uid") + "");
						resultBundle.putString("token", infoObj.getString("token") + "");
						resultBundle.putString("is_auth", infoObj.getString("is_auth") + "");
						resultBundle.putString("wxdata", infoObj.getJSONObject("ei").toString() );
						AccountStore.put(appContext, "wxdata", infoObj.getJSONObject("ei").toString());

						AccountConstants.account = infoObj.getString("account");
						AccountConstants.uid = infoObj.getString("uid");
						AccountConstants.token = infoObj.getString("token");
						AccountStore.put(appContext, "threeLoginUid", infoObj.getString("uid"));
						AccountStore.put(appContext, "threeLoginToken", infoObj.getString("token"));
						onLoginResult(loginType, resultBundle);
						sdkHelper.reportLoginInfo(serverApi,appContext,gameConfig,sign);
						reportManager.setUserId(infoObj.getString("uid"));
					}else{
						gameConfig.setLoginStatus("0");
						gameConfig.setLoginResult(jsonObject2.getString("info")+"");
						AccountConstants.token =  "";
						onLoginFailed(loginType,new Bundle());
					}
					sdkHelper.reportLoginMonitor(serverApi,appContext,gameConfig,sign);
				} catch (JSONException e) {
					e.printStackTrace();
					onLoginFailed(loginType,new Bundle());
				}
			}
			@Override
			public void onFailure(String string) {
				onLoginFailed(loginType , new Bundle());
			}
		},true);

	}

	@Override
	public void submitGameInfo(String actionType, HashMap<String, String> data) {

		SdkLog.debug("sendInfoAboutGame："+ actionType);
		SdkLog.debug("sendInfoAboutGameserverId："+ data.get("serverId"));
		SdkLog.debug("sendInfoAboutGameserverName："+ data.get("serverName"));
		SdkLog.debug("sendInfoAboutGameroleId："+ data.get("roleid"));
		SdkLog.debug("sendInfoAboutGameroleName："+ data.get("rolename"));
		SdkLog.debug("sendInfoAboutGameroleLevel："+ data.get("roleLevel"));
		SdkLog.debug("sendInfoAboutGameroleCTime："+ data.get("roleCTime"));
		SdkLog.debug("sendInfoAboutGameroleLevelMTime："+ data.get("roleLevelMTime"));


		if (isTestMode) {
			if (testSdk==null)
			{
				SdkLog.error("没有调用初始化接口");
				throw new IllegalArgumentException("没有调用初始化接口");
			}else {
				testSdk.submitGameInfo(actionType, data);
			}
		}
		// 所在游戏服ID
		String serverId = data.get("serverId");
		if (data.get("serverId") == null) {
			serverId = "";
		}else {
			serverId =data.get("serverId");
		}
		// 所在游戏服名称
		String serverName;
		if (data.get("serverName") == null) {
			serverName = "";
		}else {
			serverName =data.get("serverName");
		}
		// 角色ID
		String roleid;
		if (data.get("roleid") == null) {
			roleid = "";
		}else {
			roleid =data.get("roleid");
		}
		// 角色名称
		String rolename;
		if (data.get("rolename") == null) {
			rolename= "";
		}else {
			rolename= data.get("rolename");
		}

		// 角色等级
		String roleLevel;
		if (data.get("roleLevel") == null || "".equals(data.get("roleLevel"))){
			roleLevel= "0";
		}else {
			roleLevel=data.get("roleLevel");
		}
		String roleCTime;
		if (data.get("roleCTime")==null){

		}else {
			roleCTime=data.get("roleCTime");
		}
		// 角色升级时间
		String roleLevelMTime;
		if (data.get("roleLevelMTime")==null){

		}else{
			roleLevelMTime=data.get("roleLevelMTime");
		}
		// The config is updated before the uid check, so even an action that is not sent leaves
		// these role values in gameConfig.
		gameConfig.setServer(serverId);
		gameConfig.setServerName(serverName);
		gameConfig.setRoleId(roleid);
		gameConfig.setRole(rolename);
		gameConfig.setRoleLevel(roleLevel);
		// An actionType that matches none of these names only updates the config.
		if ("loginServer".equals(actionType)) {
			// 如果是登陆才去提交
			if (AccountConstants.uid.equals("0")
					|| AccountConstants.uid.equals("")) {
				return;
			}
			sdkHelper.submitRoleInfo();
		} else if ("createRoleInfo".equals(actionType)) {
			// 如果是登陆才去提交
			if (AccountConstants.uid.equals("0")
					|| AccountConstants.uid.equals("")) {
				return;
			}
			sdkHelper.submitRoleCreate();
		} else if ("postRoleLevel".equals(actionType)) {
			// 如果是登陆才去提交
			if (AccountConstants.uid.equals("0")
					|| AccountConstants.uid.equals("")) {
				return;
			}
			sdkHelper.submitRoleLevel();
		} else if ("loginServerBefore".equals(actionType)) {
			// 如果是登陆才去提交
			if (AccountConstants.uid.equals("0")
					|| AccountConstants.uid.equals("")) {
				return;
			}
			sdkHelper.submitEntryBefore();
		} else if ("enterGameView".equals(actionType)) {
			if (AccountConstants.uid.equals("0")
					|| AccountConstants.uid.equals("")) {
				return;
			}
			// enterGameView is the only action that marks the game as entered and starts the
			// heartbeat.
			isGameEntered=true;
			sdkHelper.startHeartbeat();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		SdkLog.debug("onWindowFocusChanged");
	}

	@Override
	public void onLoginServiceReady() {
		if (sdkService!= null && "1".equals(gameConfig.getPid())) {
			sdkService.updateWindow();
		}
	}

	//登录成功后执行的方法
	protected abstract void onLoginSuccess();

	/**
	 * Type 1 fails through onLogin(2); any other type fails through onRelogin(2).
	 */
	public void onLoginFailed(int loginType , Bundle resultBundle) {
		if (loginType == 1) {
			sdkCallback.onLogin(2, resultBundle);
		}else{
			sdkCallback.onRelogin(2, resultBundle);
		}
	}


	@Override
	public void exitGame(final Context context) {
		SdkLog.debug("退出游戏");
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage("您确定退出游戏吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sdkHelper.logout();
								releaseService();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								Bundle bundle = new Bundle();
								bundle.putString("errorMessage", "退出取消");
								sdkCallback.onExit(2, bundle);// 退出回调
							}
						}).show();
			}
		});

	}

	@Override
	public void clearServiceSession() {
		if (sdkService != null) {
			sdkService.hideWindow();
		}
	}

	@Override
	public void logout(Context context) {
		SdkLog.debug("注销账号");
		// 隐藏悬浮窗
		hideFloatWindow();
		clearServiceSession();
		serverApi.toggleStatService(false, context, gameConfig, new RequestCallback() {
			@Override
			public void onSuccess(String string) {
			}
			@Override
			public void onFailure(String string) {
			}
		});
		isGameEntered = false;
		isLoggedIn = false;
		AccountConstants.uid = "";
		AccountConstants.token =  "";
		AccountConstants.account = "";
		AccountStore.put(context, "threeLoginUid","");
		AccountStore.put(context, "threeLoginToken","");
		sdkCallback.onLogout(1, new Bundle());
	}


	@Override
	public void onStart() {
		SdkLog.debug( "onStart");
	}

	/**
	 * Only clears the in-progress flag; the context is not read.
	 */
	public void clearLoginInProgress(Context context) {
		loginInProgress = false;
	}

	@Override
	public void onRestart() {
		SdkLog.debug("onRestart");
	}

	/**
	 * Ends the session like logout but sends no callback, keeps the stored credentials and stops
	 * the overlay service.
	 */
	public void destroyLoginSession(Context context) {
		isLoggedIn = false;
		isGameEntered = false;
		serverApi.toggleStatService(false, context, gameConfig, new RequestCallback(){
			@Override
			public void onSuccess(String string) {
			}
			@Override
			public void onFailure(String string) {
			}
		});
		AccountConstants.uid = "";
		AccountConstants.token =  "";
		AccountConstants.account = "";
		releaseService();
	};

	@Override
	public void onResume() {
		resumeCount++;
		if(resumeCount==10){
			// commit writes synchronously; the flag is stored under isdebug in zmsdk_prefs.
			SharedPreferences.Editor editor = appContext.getSharedPreferences("zmsdk_prefs", Context.MODE_PRIVATE).edit();
			editor.putBoolean("isdebug", true);
			editor.commit();
		}
		SdkLog.debug("onResume");
		// Paired with reportOffline in onStop.
		sdkHelper.reportOnline();
		if (gameConfig.getPid().equals("1")) {
			// The window is refreshed only when no SDK dialog covers the game and a login has already been
			// reported to the game.
			if (!FloatWindowState.dialogShowing && loginReported) {
				onLoginServiceReady();
			}
		}
		AnalyticsBridge.onResume();
	}

	@Override
	public void onPause() {
		SdkLog.debug("onPause");
		// For pid "1" the window is hidden on pause; onResume shows it again once a login has been
		// reported.
		if (gameConfig.getPid().equals("1")) {
			clearServiceSession();
		}
		AnalyticsBridge.onPause();
	}


	@Override
	public void onStop() {
		SdkLog.debug("onStop");
		sdkHelper.reportOffline();
	}

	@Override
	public void onDestroy() {
		// Only the report manager is released here; the overlay service stays bound until
		// releaseService runs.
		SdkLog.debug("onDestroy");
		ReportManager.release();
	}
	// 账号中心
	@Override
	public void showAccountEntry() {
		if (gameConfig.getPid().equals("1")) {
			showAntiAddictionDialog();
		} else {
			showMainView();
		}
	}
	// 防沉迷中心
	public void showAntiAddictionDialog() {
		if (antiAddictionDialog == null) {
			antiAddictionDialog = new ConfirmDialog(appContext,
					new DialogResultListener() {
						@Override
						public void onResult(int res, Bundle resultData) {
							SdkLog.debug("防沉迷强制退出");
							destroyLoginSession(appContext);
							sdkCallback.onExit(1, new Bundle());
						}
					}, true, "防沉迷提示",
					"根据国家相关规定的要求，您今日的累计游戏时间已超过相关规定限额，给您来带的不便请谅解，祝您游戏愉快。",
					"确定");
		}

		if (antiAddictionDialog != null && !antiAddictionDialog.isShowing()) {
			antiAddictionDialog.show();
		}
	}


	ConfirmDialog antiAddictionDialog;
	//账号中心界面
	protected abstract void showMainView();
	// 实名认证
	@Override
	public void realNameAuth() {
		SdkLog.debug("实名认证");
		clearServiceSession();
		if (AccountConstants.token.equals("")){
			Toast.makeText(appContext, "请先登录账号", Toast.LENGTH_LONG).show();
			Bundle bundle = new Bundle();
			bundle.putString("errorMessage", "未登录");
			sdkCallback.onRealNameResult(2,bundle);
		}else{
			showRealNameDialog(appContext);
		}
	}
	//通知回调登录取消事件
	@Override
	public void notifyLoginCancel() {
		onLoginFailed(loginType,new Bundle());
	}
	
	// 展示实名认证弹窗
	public void showRealNameDialog(Context context){
		RealNameDialog dialog = new RealNameDialog(context,AccountConstants.uid, AccountConstants.token, gameConfig, serverApi, sdkCallback);
		dialog.setCanceledOnTouchOutside(false);
		// realNameAuth hid the floating window; it shows again once the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onLoginServiceReady();
			}
		});
		dialog.show();
	}
	// 隐藏悬浮窗
	public void hideFloatWindow(){
		if (this.sdkService != null) {
			this.sdkService.hideWindow();
		}
	}

	/**
	 * Stops and then unbinds the overlay service; an exception from either call, such as unbinding
	 * when not bound, is swallowed, so the report manager is still released.
	 */
	public void releaseService() {
		try {
			appContext.getApplicationContext().stopService(new Intent(appContext.getApplicationContext(), OverlayService.class));
			appContext.getApplicationContext().unbindService(serviceConnection);
		} catch (Exception ignored) {
		}
		ReportManager.release();
	}
	
	/**
	 * Returns dalvikPrivateDirty, in kilobytes, for the first process returned by
	 * getRunningAppProcesses; the login code stores it as the request or response memory.
	 */
	public int getMemoryUsage() {
		activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		int pid = procList.get(0).pid;
		// 根据进程ID 拿到 运行时内存信息的集合
		int[] pids = new int[]{pid};
		Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
		// 拿到数组首位（进程id 对应的 运行时内存信息）
		Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
		return memoryInfo.dalvikPrivateDirty;
	}


	// vo 获取数据部分
	public AccountConstants buildUserInfo() {
		AccountConstants user = new AccountConstants();
		user.setIp(gameConfig.getUserIp());
		user.setGameId(gameConfig.getGameId());
		user.setPid(gameConfig.getPid());
		user.setAreaId(gameConfig.getAreaId());
		user.setCid(gameConfig.getCid());
		user.setExtraInfo(gameConfig.getExtraInfo());
		return user;
	}
}

/*
 * Builds and sends this SDK's HTTP requests: account actions such as login upload, captcha,
 * binding, password and real-name checks; payment uploads and queries; customer-service and notice
 * lookups; and signed statistics events. Nearly every sending path ends in post, which can show a
 * shared wait dialog, hands the request to SdkHttp and delivers the reply to a RequestCallback on
 * the main thread, while sdk error reports go through sendErrorLog instead. Most endpoints are
 * picked per call from the config file's test key. Statistics events pick between single and union
 * stats endpoints by pid and also post a second copy to serverUrl, which is fixed in the
 * constructor. Stats events share one signing scheme: MD5 over the sorted pdata fields, the sorted
 * event fields, a platform suffix and the same timestamp sent as rectime.
 */
package com.lanvadex.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.DeviceInfo;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.SdkLog;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.PlatformInfoLoader;
import com.lanvadex.msdk.api.callback.ResultCallback;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.loopj.android.http.RequestParams;
import com.pay.dialog.ui.WaitDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
	/**
	 * Second destination for the stats reports; set once in the constructor from the config keys
	 * urls or urlp, chosen by the value of platform at that moment.
	 */
	private String serverUrl = ""; // 加g、单、多服务器地址
	/**
	 * Read by the constructor to choose serverUrl, and overwritten with the platform string
	 * whenever the PlatformInfoLoader delivers a Bundle.
	 */
	private String platform = "1";// 平台标识，1为不加g
	/**
	 * Created lazily by the first post that asks for a wait bar and then reused by later calls.
	 * Any reply dismisses it, so a request sent without a wait bar still closes a dialog that
	 * another request opened.
	 */
	private WaitDialog loadingDialog;// 加载框显示
	private Context context;
	private String extraTag = "";
	/**
	 * Only reportOpen sets this to true. reportLoginView, reportEntryBefore, reportRoleCreate,
	 * reportLoginMonitor, reportLogin, reportEntry and reportGameView send nothing while it is
	 * false.
	 */
	boolean statsEnabled = false; // 默认禁止统计
	
	// 构造器
	public ServerRequest(Context context) {
		this.context = context;
		// The loader reports platform info through onResult(Bundle); only the platform key is
		// kept, and onResult(String) does nothing.
		new PlatformInfoLoader(context, new ResultCallback() {

			@Override
			public void onResult(Bundle data) {
				// 判断是加g统计还是不加g统计
				platform = data.getString("platform");
			}

			@Override
			public void onResult(String msg) {
			}
		});

		//打开配置文件
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		// Both keys default to an empty string, so a config without them leaves serverUrl empty
		// and the second stats copy goes to an empty address.
		String bd = properties.getProperty("urls", "");// 读取不可显示参数
		String bdp = properties.getProperty("urlp", "");// 读取不可显示参数
		// serverUrl follows platform as it stands when this check runs: "1" picks the urls value
		// and any other value picks urlp. For example, platform "2" gives serverUrl the urlp
		// value.
		if (platform.equals("1")) {
			serverUrl = bd; //请求服务器地址不加g
		} else {
			serverUrl = bdp; //请求服务器地址加g
		}
		SdkLog.debug("地址。。。。。。。。" + serverUrl);
	}

	 /*** 解码统一码 
	  * @param oldStr 含\\u转义的字符串
	  * @return 带中文的字符串 
	  * */  
	 public static String unescapeUnicode(String oldStr) {  
	     // Group 1 is the whole escape, which is a backslash, the letter u and four hex digits;
	     // group 2 is the four digits alone.
	     Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(oldStr);  
	     char ch;  
	     while (matcher.find()) {  
	         // 四位十六进制码
	         String group = matcher.group(2);  
	          
	         // Parses the four digits in base 16 into one UTF-16 unit. For example, 0041 gives 65,
	         // the letter A, and 4e2d gives one CJK character.
	         ch = (char) Integer.parseInt(group, 16);  
	           
	         // 完整转义序列
	         String group1 = matcher.group(1);  
	         // replace swaps every copy of this escape in one step. The matcher keeps scanning the
	         // original text, so a later repeat of the same escape finds nothing left to replace,
	         // and the result is the same either way.
	         oldStr = oldStr.replace(group1, ch + "");  
	     }  
	     return oldStr;  
	 } 
	/**
	 * Thin wrapper over ResourceUtil.toJson; the stats methods use it to turn their raw HashMaps
	 * into the gdata payload string.
	 */
	public static String toJson(HashMap map) {
		return ResourceUtil.toJson(map);
	}

	/**
	 * 数据请求
	 * url 地址
	 * params 参数
	 * callback 数据回调
	 */
	private void post(final String url, RequestParams params,
                      final RequestCallback callback, Boolean isWaitBar) {
		// When the flag is true, one non-cancelable dialog is shown. show is skipped if the dialog
		// is already up, so overlapping requests do not stack dialogs.
		if (isWaitBar) {
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(context);
				loadingDialog.setCancelable(false);
			}
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		// The Handler is bound to the main looper, so handleMessage and both callback methods run
		// on the UI thread whatever thread SdkHttp answers from.
		SdkHttp.sendRequest(url, params, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed before the result is dispatched, for every message,
				// including messages that match neither case below.
				if (loadingDialog != null)
					loadingDialog.dismiss();

				// what -1 is reported to onFailure with a fixed network-error text, and what 1
				// carries the response body in obj. Any other value reaches no callback method at
				// all.
				switch (msg.what) {
					case -1:
						callback.onFailure("网络异常，请稍候再试");
						break;

					case 1:
						String repstr = msg.obj.toString();
						// unescapeUnicode is applied only to the log line for readability. An
						// exception there is printed and does not stop onSuccess, which still
						// receives the raw, still-escaped repstr.
						try {
							SdkLog.debug("蚂蚁 response: > " +url+"\n    "+unescapeUnicode(repstr) +" <结束");
						} catch (Exception e) {
							e.printStackTrace();
						}
						callback.onSuccess(repstr);
						break;
				}
			}
		});
	}

	public static String md5(String str) {
		try {
			// Hashes the bytes of str.getBytes(), which uses the platform default charset. The
			// stats signatures all pass through here.
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte bytedata[] = digest.digest();
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < bytedata.length; i++) {
				// Java bytes are signed, and adding 256 maps -128..-1 onto 128..255. For example,
				// byte -1 becomes 255, which is written as ff.
				int val = bytedata[i];
				if (val < 0)
					val += 256;
				// toHexString drops leading zeros, so values below 16 get one zero padded, and 10
				// becomes 0a. Each byte therefore yields exactly two lowercase hex digits, and the
				// 16-byte digest becomes a 32-character string.
				if (val < 16)
					hexString.append("0");
				hexString.append(Integer.toHexString(val));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

    // 拼接序列字符串
    public String buildStatParams(Context context, String ip, String ver) {
        // Collects the device fields that form pdata. Its 13 keys are exactly the ones
        // sortStatParams reads back when signing. Renaming or removing one here without matching
        // it there makes getString throw, so the signature loses its pdata part. A key added only
        // here is sent but left out of the signature.
        DeviceInfo dif = new DeviceInfo();
        HashMap map = new HashMap();
        map.put("ip", ip);
        map.put("sdkver", ver);
        map.put("did", dif.getDeviceId(context));
        map.put("appver", dif.getAppVersion(context));
        // osid is stored as the integer 1 because sortStatParams reads it with getInt rather than
        // getString.
        map.put("osid", 1);
        map.put("os", dif.getOsName());
        map.put("osver", dif.getOsVersion());
        map.put("dev", dif.getDeviceModel());
        map.put("devtype", dif.getDeviceType());
        // Concatenating with an empty string turns screenSize into text, so it reaches the JSON as
        // a string value.
        map.put("screen", ResourceUtil.screenSize + "");
        map.put("mno", dif.getOperator(context));
        map.put("nm", dif.getNetworkType(context));
        map.put("idfa", dif.getIdfa(context));
        return ResourceUtil.toJson(map);
    }

    // 字符串拼接排序
    public String sortAndJoin(List<String> list) {
        // Shared by every stats signature. The order of the result depends only on the entry
        // texts, not on the order callers add them.
        StringBuffer sb = new StringBuffer();
        // Sorts the caller's list in place by String.compareTo, which compares UTF-16 code units:
        // uppercase comes before lowercase, and = (61) comes before any letter. For example,
        // role=x& sorts ahead of roleLevel=5& because = precedes L.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        // Entries are joined with no separator. Each entry already ends with &, so the result ends
        // with & too. For example, cid=2&, aid=3&, pid=1& give aid=3&cid=2&pid=1&.
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).toString());
        }
        return sb.toString();
    }
	
	/**
	 *  单支付前查询
	 */
	public void preparePayQuery(Context context, ActionCallback action,
                                HashMap<String, String> map, RequestCallback callback, boolean isWaitBar) throws JSONException {
		// The game, platform, channel and ad ids come from action, and the app version comes from
		// DeviceInfo using the context argument. The OS id is fixed at "1".
		RequestParams params = new RequestParams();
		DeviceInfo dInfo = new DeviceInfo();
		params.put("gid", action.getGameId());
		params.put("pid", action.getPid());
		params.put("cid", action.getCid());
		params.put("aid", action.getAid());
		params.put("osid", "1");
		params.put("appver", dInfo.getAppVersion(context));
		params.put("sdkver", action.getSdkVersion());
		// map is read with the camel-case keys vipLevel and roleLevel, while the sent names are
		// lowercase viplevel and rolelevel.
		params.put("viplevel", map.get("vipLevel")); 
		params.put("rolelevel", map.get("roleLevel")); 
		SdkLog.debug("单支付前查询" + params);
		// The config is loaded through the instance context. The test key picks the endpoint: "1"
		// gives the test URL and any other value gives production. The same rule routes the other
		// account and payment calls below.
		Properties properties = ResourceUtil.loadProperties(this.context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.PRE_PAY_QUERY_TEST_URL;
		} else {
			bd = AppConfig.PRE_PAY_QUERY_URL;
		}
		post(bd, params, callback, isWaitBar);
	}

	/**
	 * 第三方自动登录
	 */
	public void thirdPartyAutoLogin(Context context, String uid, String token, RequestCallback callback, boolean isWaitBar) throws JSONException {
		// Sends only uid and token. The endpoint follows the test key read from the instance
		// context's config.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		SdkLog.debug("第三方自动登录" + params);
		Properties properties = ResourceUtil.loadProperties(this.context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.THIRD_AUTO_LOGIN_TEST_URL;
		} else {
			bd = AppConfig.THIRD_AUTO_LOGIN_URL;
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/*
	 * 请求游戏公告 params 参数 callback 数据回调
	 */
	public void requestGameNotice(RequestCallback callback, Boolean isWaitBar) {
		// Sends an empty parameter set to a single fixed notice URL; unlike most calls, the test
		// key plays no part here.
		RequestParams params = new RequestParams();

		post(AppConfig.NOTICE_URL, params, callback, isWaitBar);
	}
    /*
     * 登录上传服务器
     */
    public void uploadLogin(RequestParams params, String puid, String accessToken,
                            String openid, AccountConstants accContants, RequestCallback callback,
                            ActionCallback action, boolean isWaitBar) {
        // Fills the caller's params in place, so any fields it already holds are sent too. The
        // third-party identity goes under p-prefixed names: puid, ptoken for the access token, and
        // paccount for openid.
        params.put("puid", puid);
        params.put("ptoken", accessToken);
        params.put("paccount", openid);

        // The account ids (ip, gameid, pid, areaid, cid) come from accContants, while aid, adtype
        // and pkid come from action.
        params.put("ip", accContants.getIp());
        params.put("gameid", accContants.getGameId());
        params.put("pid", accContants.getPid());
        params.put("areaid", accContants.getAreaId());
        params.put("cid", accContants.getCid());
        params.put("aid", action.getAid());

        params.put("adtype", action.getAdtype());
        params.put("pkid", action.getPkid());

		// 传给第三方的数据
		JSONObject jsonObject = new JSONObject();
		// Builds a second copy of the ids without the token. setLoginData stores it on action, and
		// reportLoginMonitor later sends it as the in field of its gdata.
		try {
			jsonObject.put("puid", puid);

			jsonObject.put("ip", accContants.getIp());
			jsonObject.put("gameid", accContants.getGameId());
			jsonObject.put("pid", accContants.getPid());
			jsonObject.put("areaid", accContants.getAreaId());
			jsonObject.put("cid", accContants.getCid());
			jsonObject.put("aid", action.getAid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored before the upload is posted, so the login data is set even when the request later
		// fails. After a JSONException, the fields put before the failure are still kept.
		action.setLoginData(jsonObject.toString());
		SdkLog.debug("登录上传服务器" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.LOGIN_UPLOAD_TEST_URL;
		} else {
			bd = AppConfig.LOGIN_UPLOAD_URL;
		}

		post(bd, params, callback, isWaitBar);
	}

	/**
	 *  支付上传服务器
	 * 
	 */
	public void uploadOrder(RequestParams params, HashMap<String, String> map, RequestCallback callback,	boolean isWaitBar) {

		// Fills the caller's params in place from map. Several map keys differ from the sent
		// names: rolename is sent as role, roleid as role_id, goodName as goodsName, kpid as pkid
		// and atype as adtype.
		params.put("gameOrder", map.get("gameOrder"));
		params.put("game", map.get("game"));
		params.put("server", map.get("server"));
		params.put("money", map.get("money"));
		params.put("role", map.get("rolename"));
		params.put("role_id", map.get("roleid"));
		params.put("uid", map.get("uid"));
		params.put("userIP", map.get("userIP"));
		// pid, areaid, cid, aid and atype are parsed as int. A missing or non-numeric value throws
		// NumberFormatException before anything is sent.
		params.put("pid", Integer.parseInt(map.get("pid")));
		params.put("areaid", Integer.parseInt(map.get("areaid")));
		params.put("token", map.get("token"));
		params.put("roleLevel", map.get("roleLevel"));
		params.put("goodsId", map.get("goodsId"));
		params.put("goodsNum", map.get("goodsNum"));
		params.put("goodsName", map.get("goodName"));
		params.put("pdata", map.get("pdata")); // 把第三方预写参数带给服务器
		params.put("cid", Integer.parseInt(map.get("cid")));
		params.put("aid", Integer.parseInt(map.get("aid")));
		params.put("adtype", Integer.parseInt(map.get("atype")));
		params.put("vipLevel", map.get("vipLevel"));
		params.put("pkid", map.get("kpid"));
		
		SdkLog.debug("支付上传服务器" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.THIRD_PAY_UPLOAD_TEST_URL;
		} else {
			bd = AppConfig.THIRD_PAY_UPLOAD_URL;
		}
		post(bd, params, callback, isWaitBar);
	}

	/**
	 *  游戏开始运行
	 */
	public void reportOpen(ActionCallback action,
			RequestCallback callback, String param) {
		// Set before the gate further down, so this call itself can pass it. From here on, the
		// other gated stats reports of this instance may send as well.
		statsEnabled = true; // 启动请求
		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		// param is expected to be the JSON from buildStatParams. It is sent unchanged as pdata,
		// and its fields are signed through sortStatParams below.
		params.put("pdata", param);
		// 构建数据包数据
		HashMap map = new HashMap();
		// The ids go into gdata as JSON numbers, so each getter must return a decimal integer
		// string or parseInt throws NumberFormatException. The signature below uses the raw
		// strings.
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("adtype", Integer.parseInt(action.getAdtype()));
		String data = toJson(map);
		params.put("gdata", data);

		// One timestamp is read once and used both as rectime and as the last part of the sign
		// input, so the two always match.
		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "open");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串MD5 32位加密
		List<String> l = new ArrayList<String>();
		// Each entry has the form key=value&. After sortAndJoin they run adtype, aid, areaId, cid,
		// game, pid, whatever order they are added in.
		l.add("pid"+ "=" + action.getPid() + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");

		String union;
		// pid "1" takes an empty suffix, and any other pid takes the fixed text union-i. The same
		// pid test picks the single or union stats endpoint below.
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}
		String s = sortStatParams(param);
		// MD5签名 = MD5(pdata排序串 + 字段排序串 + 平台标识 + 时间戳)
		String signSource = s + sortAndJoin(l) + union + date.getTime();
		String md5str = md5(signSource);
		
		params.put("sign", md5str);


        // Sends only when the action's stats switch is 1 and statsEnabled is set. Otherwise the
        // signed params are built and dropped, and the callback is never called.
        if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			 //什么也不做
		}else{
			String bdl = "";
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计初始化单" + params);
				// getTestFlag 1 selects the test endpoint within the single or union branch, and
				// any other value selects production.
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计初始化多" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}

			// Both posts share the same params and callback, so each endpoint's reply reaches the
			// same callback and a full round can call it twice.
			post(bdl, params, callback, false);
			// 区分平台都需要加g上报一份数据
			post(serverUrl, params, callback, false);
		}
	}

	/**
	 *登录界面初始化rp信息
	 */
	public void reportLoginView(ActionCallback action, RequestCallback callback, String param, boolean isWaitBar) {
		// Same payload and signing as reportOpen, with type login_view, but it does not set
		// statsEnabled. Nothing is sent unless reportOpen has already run on this instance.
		RequestParams params = new RequestParams();
		params.put("pdata", param);
		HashMap map = new HashMap();
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("adtype", Integer.parseInt(action.getAdtype()));

		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "login_view");
		params.put("pkid", action.getPkid());
		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid"+ "=" + action.getPid() + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");

		String m = sortStatParams(param);
		String union;
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}
		String str = m + sortAndJoin(l) + union + date.getTime();
		String md52 = md5(str);
		params.put("sign", md52);

		//启动统计在往下走
        if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//什么也不做
		}else{
			String bdl = "";
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计登录界面单" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计登录界面多" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}

			// Only this first post may show the wait dialog. The copy to serverUrl never shows
			// one, though its reply still dismisses the dialog.
			post(bdl, params, callback, isWaitBar);
			// 区分平台都需要加g上报一份数据
			post(serverUrl, params, callback, false);
		}
	}

	/*
	 * 开关在线统计服务
	 */
	public void toggleStatService(Boolean start, Context context, ActionCallback action, RequestCallback callback) {
		// Logs whether the service is running before acting; the branch below repeats the same
		// lookup.
		System.out.println("统计"+ isServiceRunning(context,"com.lanvadex.means.ZS_tongji_onlie_server"));
		/* 开关打开且服务未运行时启动服务
		 * 开关关闭且服务正在运行时停止服务
		 * */
		try {
			// Nothing happens unless the stats switch is 1. With it on, start launches the service
			// only when it is not already listed as running, and stop stops only a running one.
			// Any exception raised on the way is caught and ignored.
			if (action.getStatsSwitch() == 1) {
				  if(start){
					  if(action !=null && !isServiceRunning(context,"com.lanvadex.means.ZS_tongji_onlie_server")) {
						  SdkLog.debug("统计五分钟一次在线" + action);
						  // The intent names the service class and is pinned to this app's
						  // package.
						  Intent headIntent = new Intent(context.getApplicationContext(), ZS_tongji_onlie_server.class);
						  headIntent.setPackage(context.getPackageName());
						  // The values are copied into static fields of the service class before
						  // startService is called. uid comes from the static
						  // AccountConstants.uid, while the other values come from action.
						  ZS_tongji_onlie_server.pid = action.getPid();
						  ZS_tongji_onlie_server.uid = AccountConstants.uid;
						  ZS_tongji_onlie_server.cid = action.getCid();
						  ZS_tongji_onlie_server.aid = action.getAid();
						  ZS_tongji_onlie_server.game = action.getGameId();
						  ZS_tongji_onlie_server.areaId = action.getAreaId();
						  ZS_tongji_onlie_server.server = action.getServer();
						  ZS_tongji_onlie_server.role = action.getRole();
						  ZS_tongji_onlie_server.roleLevel = action.getRoleLevel();
						  ZS_tongji_onlie_server.adtype = action.getAdtype();
						  ZS_tongji_onlie_server.ip = action.getUserIp();
						  ZS_tongji_onlie_server.sdkver = action.getSdkVersion();
						  ZS_tongji_onlie_server.pkid = action.getPkid();
						  context.startService(headIntent);
					  }
				  }else{
					  // Stopping needs no static fields; the intent only names the class.
					  if(isServiceRunning(context, "com.lanvadex.means.ZS_tongji_onlie_server")){
						  SdkLog.debug("停止统计"+ action);
						  Intent intent =new Intent(context.getApplicationContext(), ZS_tongji_onlie_server.class);
  						  context.stopService(intent);//停止服务
					  }
				  }
			}
		} catch (Exception e) {
		}

	}

	/*
	 * 请求客服信息 
	 */
	public void requestCustomerService(String contact_id, RequestCallback callback, boolean isWaitBar) {

		// Builds its own ActionCallback from the config instead of taking one from the caller,
		// then refreshes it through a PlatformInfoLoader.
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);

		// Declared final so the anonymous callback below can write into it.
		final ActionCallback action = ActionCallback.create(context, properties);

		new PlatformInfoLoader(context,
				new ResultCallback() {

					@Override
					public void onResult(Bundle data) { 
						// Loader keys are mapped onto action: gameid, channel to cid, platform to
						// pid, version to sdk version, area, adid to aid, and adtype.
						action.setGameId(data.getString("gameid"));
						action.setCid(data.getString("channel"));
						action.setPid(data.getString("platform"));
						action.setSdkVersion(data.getString("version"));
						action.setAreaId(data.getString("area"));
						action.setAid(data.getString("adid"));
						action.setAdtype(data.getString("adtype"));
					}

					@Override
					public void onResult(String msg) {

					}

				});

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		params.put("contact_id", contact_id);
		params.put("osid", "1");
		// gid is read after the loader is constructed, so it holds whatever onResult has set by
		// this point, or otherwise the value from ActionCallback.create.
		params.put("gid", action.getGameId());
		params.put("game_type", "1");
		SdkLog.debug("悬浮框获取客服信息" + params);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.CUSTOMER_SERVICE_TEST_URL;
		} else {
			bd = AppConfig.CUSTOMER_SERVICE_URL;
		}
		post(bd, params, callback, isWaitBar);

	}

	/*
	 * 登录验证
	 * 
	 */
	public void verifyLogin(String apkSignMd5, final ActionCallback action, RequestCallback callback, boolean isWaitBar) {

		// The ids come straight from action; apkSignMd5 is forwarded as given and is not computed
		// here.
		RequestParams params = new RequestParams();
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		params.put("pid", action.getPid());
		params.put("gid", action.getGameId());
		params.put("cid", action.getCid());
		params.put("aid", action.getAid());
		params.put("pkid", action.getPkid());
		params.put("sdkver", action.getSdkVersion());
		params.put("areaid", action.getAreaId());

		// pid "1" sends the game id as appkey; any other pid sends the config's unionkey value
		// instead.
		if ("1".equals(action.getPid())) {
			params.put("appkey", action.getGameId());
		} else {
			params.put("appkey", properties.get("unionkey"));
		}
		params.put("code", DeviceInfo.getCode(context));
		// code comes from DeviceInfo.getCode on the instance context, alongside the
		// caller-supplied signature digest.
		params.put("apksignmd5", apkSignMd5);
		SdkLog.debug("登录验证" + params);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.LOGIN_VERIFY_TEST_URL;
		} else {
			bd = AppConfig.LOGIN_VERIFY_URL;
		}
		post(bd, params, callback, isWaitBar);
	}

	/**
	 * 统计用户是否实名
	 */
	public void queryRealName(String uid, String token, RequestCallback callback) {
		// Sends only uid and token to the real-name query endpoint chosen by the test key.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		SdkLog.debug("统计玩家是否实名" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.REAL_NAME_QUERY_TEST_URL;
		} else {
			bd = AppConfig.REAL_NAME_QUERY_URL;
		}
		// Always asks post for the wait dialog; callers cannot turn it off for this query.
		post(bd, params, callback, true);
	}
	
	/**
	 * 获取验证码
	 */
	public void requestCaptcha(String account, String phone, String did,
			String captcha_type, RequestCallback callback, boolean isWaitBar) {

		// 创建一个请求的参数对象 
		RequestParams params = new RequestParams();
		// ip is always sent as an empty string, and account, phone, did and captcha_type are
		// forwarded as given.
		params.put("ip", "");
		params.put("account", account);
		params.put("phone", phone);
		params.put("did", did);
		params.put("captcha_type", captcha_type);

		SdkLog.debug("获取验证码" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.CAPTCHA_TEST_URL;
		} else {
			bd = AppConfig.CAPTCHA_URL;
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/**
	 * 实名认证
	 */
	public void verifyRealName(String uid, String token, String real_name, String id_card, final ActionCallback action, RequestCallback callback, boolean isWaitBar) {

		// uid, token, real_name and id_card are forwarded as given; only gid comes from action.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("real_name", real_name);
		params.put("id_card", id_card);
		params.put("gid", action.getGameId());

		SdkLog.debug("实名认证参数：" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.ID_CARD_CHECK_TEST_URL; // 接口地址 测试
		} else {
			bd = AppConfig.ID_CARD_CHECK_URL; // 接口地址 正式
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/**
	 * 第三方登录上传服务器
	 */
	public void uploadThirdPartyLogin(String login_type, String token, String openid, String login_code, final ActionCallback action, 
			String pdata, RequestCallback callback, boolean isWaitBar) {
		// The caller's values go under login_type, ptoken, openid and login_code, and the platform
		// ids come from action. pdata is forwarded unchanged and is not signed here.
		RequestParams params = new RequestParams();
		params.put("login_type", login_type); //登录类型
		params.put("ptoken", token); // 第三方标识
		params.put("openid", openid); // 第三方ID
		params.put("login_code", login_code); // 验证码code

		params.put("gameid", action.getGameId());
		params.put("pid", action.getPid());
		params.put("areaid", action.getAreaId());
		params.put("cid", action.getCid());
		params.put("aid", action.getAid());
		params.put("adtype", action.getAdtype());
		params.put("pdata", pdata); 
		params.put("pkid", action.getPkid()); 

		SdkLog.debug("第三方登录上传服务器：" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.THIRD_LOGIN_TEST_URL;
		} else {
			bd = AppConfig.THIRD_LOGIN_URL;
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/**
	 * 修改密码，把json字符串封装了再传入,解绑手机修改密码
	 */
	public void changePassword(String account, String uid, String token, String update_type, String oldPwd, String newPwd, RequestCallback callback, boolean isWaitBar) throws JSONException {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("uid", uid);
		params.put("token", token);

		// Both passwords pass through ResourceUtil.encode and travel inside the update_info JSON
		// string rather than as separate params; update_type is passed through as given.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("update_type", update_type);
		jsonObject.put("old_pwd", ResourceUtil.encode(oldPwd));
		jsonObject.put("new_pwd", ResourceUtil.encode(newPwd));

		params.put("update_info", jsonObject.toString());

		// 不输出密码
		SdkLog.debug("悬浮框修改密码" + account);
		// The endpoint is shared with realNameAuth, and both send their details inside
		// update_info.
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.UPDATE_USER_INFO_TEST_URL;
		} else {
			bd = AppConfig.UPDATE_USER_INFO_URL;
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/**
	 * 防沉迷
	 */
	public void reportAntiAddiction(String pid, String uid, 
			String aid, String cid, String gid, String osid, String interval, final RequestCallback callback) {

		RequestParams params = new RequestParams();

		params.put("pid", pid);
		params.put("uid", uid);
		params.put("aid", aid);
		params.put("cid", cid);
        params.put("gid", gid);
		params.put("osid", osid);
		params.put("interval", interval); // 防沉迷通知频率
		
		// The request goes out only when BaseSdk.isMinor is true. Otherwise the params are only
		// logged and the callback is never called.
		if(!BaseSdk.isMinor){
			SdkLog.debug("false沉迷:"+params);
		}else{
			SdkLog.debug("统计玩家在线防沉迷"+params);
			Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
			String bd;
			if (properties.get("test").equals("1")) {
				bd = AppConfig.ANTI_ADDICTION_TEST_URL;
			} else {
				bd = AppConfig.ANTI_ADDICTION_URL;
			}
			// This report never shows a wait dialog.
			post(bd, params, callback, false);
		}
		
	}

	/**
	 * 统计角色在线
	 */
	public void reportOnline(String pid, String uid, String cid, String aid,
			String game, String areaId, String server, String role,
			String roleLevel, String adtype, String ip, String sdkver,
			String pkid, final RequestCallback callback) {
		// Unlike the other stats reports, this builds pdata itself through buildStatParams and
		// takes every id as a plain string. Nothing is parsed as int, so the gdata values stay
		// text.
		RequestParams params = new RequestParams();

		String datas = buildStatParams(context, ip, sdkver);

		params.put("pdata", datas);

		HashMap map = new HashMap();
		map.put("uid", uid);
		map.put("pid", pid);
		map.put("cid", cid);
		map.put("aid", aid);
		map.put("game", game);
		map.put("areaId", areaId);
		map.put("server", server);
		map.put("role", role);
		map.put("roleLevel", roleLevel);
		map.put("adtype", adtype);

		String gdata = toJson(map);
		params.put("gdata", gdata);

		Date date = new Date(System.currentTimeMillis());

		params.put("rectime", date.getTime());
		params.put("type", "online");
		params.put("pkid", pkid);

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		// Ten entries. After sorting they run adtype, aid, areaId, cid, game, pid, role,
		// roleLevel, server, uid.
		l.add("pid" + "=" + pid + "&");
		l.add("uid" + "=" + uid + "&");
		l.add("cid" + "=" + cid + "&");
		l.add("aid" + "=" + aid + "&");
		l.add("game" + "=" + game + "&");
		l.add("areaId" + "=" + areaId + "&");
		l.add("server" + "=" + server + "&");
		l.add("role" + "=" + role + "&");
		l.add("roleLevel" + "=" + roleLevel + "&");
		l.add("adtype" + "=" + adtype + "&");

		// The freshly built device JSON is signed from the same string that is sent as pdata, so
		// the two cannot differ.
		String m = sortStatParams(datas);
		String union;
		if (pid.equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}

		String signSource = m + sortAndJoin(l) + union + date.getTime();
		String md52 = md5(signSource);
		params.put("sign", md52);

		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		// This report is gated by the config's serverdebug key being "1", not by the action's
		// stats switch or statsEnabled. The config's test key, not the action's flag, picks test
		// endpoints here.
		if (properties.get("serverdebug").equals("1")) {
			String bdl = "";
			// An empty pid or "1" goes to the single endpoints. The suffix above gives the empty
			// suffix only to "1", so an empty pid is signed with union-i.
			if (pid.equals("") || pid.equals("1")) {
				SdkLog.debug("统计角色在线单" + params);
				if (properties.get("test").equals("1")) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计角色在线多" + params);
				if (properties.get("test").equals("1")) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}
			post(bdl, params, callback, false);
			post(serverUrl, params, callback, false);

		}
	}

	/**
	 * 统计游戏内错误
	 */
	public void reportSdkError(String pid, HashMap<String, String> map) {

		// map is expected to come from buildErrorReport. pid and the test key choose the single or
		// union stats endpoint.
		String bdl = "";
		final Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		if (pid.equals("1")) { //不加g
			System.out.println("统计错误单" + map);
			if (properties.get("test").equals("1")) {
				bdl = AppConfig.STATS_TEST_URL;
			} else {
				bdl = AppConfig.STATS_URL;
			}
		} else {
			System.out.println("统计错误多" + map);
			if (properties.get("test").equals("1")) {
				bdl = AppConfig.UNION_STATS_TEST_URL;
			} else {
				bdl = AppConfig.UNION_STATS_URL;
			}
		}
		
		// The same map goes first to the chosen stats endpoint and then to serverUrl, through the
		// form post rather than post, so no dialog or callback is involved.
		sendErrorLog(bdl, map);
		sendErrorLog(serverUrl, map);
		
	}
	/**
	 *  支付上传服务器
	 * 
	 */
	public void uploadPaymentInfo(HashMap<String, String> map, 	RequestCallback callback, boolean isWaitBar) {

		// 创建一个请求的参数对象

		RequestParams params = new RequestParams();
		// Builds a fresh params object, unlike uploadOrder, which fills the caller's. It adds
		// account, payType and payName and sends the ad type under atype instead of adtype.
		params.put("gameOrder", map.get("gameOrder"));  // 创建的订单号
		params.put("game", map.get("game"));   
		params.put("server", map.get("server"));  
		params.put("money", map.get("money"));  
		params.put("account", map.get("account"));   // 账号
		params.put("uid", map.get("uid")); 
		params.put("userIP", map.get("userIP")); 
		params.put("payType", map.get("payType"));  // 支付方式
		params.put("payName", map.get("payName")); 
		// pid, areaid, cid, aid and atype must parse as int, or NumberFormatException is thrown
		// before anything is sent.
		params.put("pid", Integer.parseInt(map.get("pid"))); 
		params.put("areaid", Integer.parseInt(map.get("areaid")));  
		params.put("token", map.get("token")); 
		params.put("roleLevel", map.get("roleLevel"));
		params.put("role", map.get("rolename"));
		params.put("role_id", map.get("roleid"));
		params.put("goodsId", map.get("goodsId"));
		params.put("goodsNum", map.get("goodsNum"));
		params.put("goodsName", map.get("goodName"));
		params.put("pdata", map.get("pdata"));  // 把第三方预写参数带给服务器
		params.put("cid", Integer.parseInt(map.get("cid")));
		params.put("aid", Integer.parseInt(map.get("aid")));
		params.put("atype", Integer.parseInt(map.get("atype")));
		params.put("vipLevel", map.get("vipLevel"));
		params.put("pkid", map.get("kpid"));
		
		SdkLog.debug("支付上传服务器" + params);
		// 打开sdk配置文件，里面登录信息确定访问的地址
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.PAY_UPLOAD_TEST_URL;//测试
		} else {
			bd = AppConfig.PAY_UPLOAD_URL;
		}
		post(bd, params, callback, isWaitBar);
	}

	/**
	 * 检测服务是否在运行
	 */
	public boolean isServiceRunning(Context context, String className) {
		// Scans the running-service list for an exact class-name match and returns true at the
		// first hit.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 100 running services, so a service beyond that count is not seen.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		// A null or empty list counts as not running.
		if (serviceList == null) {
			return false;
		}
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares the fully qualified class name exactly, which is why callers pass it as a
			// string such as com.lanvadex.means.ZS_tongji_onlie_server.
			if (serviceList.get(i).service.getClassName().toString()
					.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 错误上传
	 */
	public HashMap<String, String> buildErrorReport(String error) {
        // Defaults kept when action is null: pid is empty and every other id is "0".
        String pid = "";
		String cid = "0";
		String aid = "0";
		String game = "0";
		String areaId = "0";
		String server = "0";
		String pkid = "0";
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		// 初始化数据对象
		final com.lanvadex.msdk.api.ActionCallback action = com.lanvadex.msdk.api.ActionCallback.create(context, properties);
		// This loader also copies kpid into pkid, which the loader in requestCustomerService does
		// not.
		new PlatformInfoLoader(context,
				new com.lanvadex.msdk.api.callback.ResultCallback() {

					@Override
					public void onResult(Bundle data) {
						action.setGameId(data.getString("gameid"));
						action.setCid(data.getString("channel"));
						action.setPid(data.getString("platform"));
						action.setSdkVersion(data.getString("version"));
						action.setAreaId(data.getString("area"));
						action.setAid(data.getString("adid"));
						action.setAdtype(data.getString("adtype"));
						action.setPkid(data.getString("kpid"));

					}

					@Override
					public void onResult(String msg) {

					}
				});

		String m = null;
		String data = "";
		// pid, cid, aid, game, areaId, server and pkid are taken from action as they stand after
		// the loader above.
		if (action != null) {
			pid= action.getPid();
			cid = action.getCid();
			aid = action.getAid();
			game = action.getGameId();
			areaId = action.getAreaId();
			action.getAdtype();
			server = action.getServer();
			pkid = action.getPkid();
			// pdata is built twice with the same arguments: once to sign through sortStatParams
			// and once to send. The signed text and the sent pdata therefore come from separate
			// calls.
			m = sortStatParams(buildStatParams(context, action.getUserIp(), action.getSdkVersion()));
			data = buildStatParams(context, action.getUserIp(), action.getSdkVersion());
		} else {
			m = sortStatParams(buildStatParams(context, "", ""));
			data = buildStatParams(context, "", "");
		}

		// Unlike the other stats reports, this returns a plain map, with rectime as a string, for
		// sendErrorLog to post as a form.
		HashMap map = new HashMap();
		map.put("pdata", data);

		HashMap map2 = new HashMap();
		map2.put("pid", pid); 
		map2.put("cid", cid);
		map2.put("aid", aid);
		map2.put("game", game);
		map2.put("areaId", areaId);
		// plugin_type is fixed at 1 and error is the caller's text. Both are also signed, so the
		// error text enters the MD5 input as is.
		map2.put("plugin_type", 1); 
		map2.put("error", error);
		map2.put("server", server);
		map2.put("uid", AccountConstants.uid);
		
		
		// uid above is read from the static AccountConstants.uid at call time.
		String data2 = toJson(map2);
		map.put("gdata", data2);
		Date date = new Date(System.currentTimeMillis());
		String dt = date.getTime() + "";
		map.put("rectime", dt);
		map.put("type", "sdk_error");
		map.put("pkid", pkid);

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		// After sorting, the entries run aid, areaId, cid, error, game, pid, plugin_type, server,
		// uid; pid comes before plugin_type because i precedes l.
		l.add("pid" + "=" + pid + "&"); 
		l.add("cid" + "=" + cid + "&"); 
		l.add("aid" + "=" + aid + "&"); 
		l.add("game" + "=" + game + "&"); 
		l.add("areaId" + "=" + areaId + "&"); 
		l.add("plugin_type" + "=1&"); 
		l.add("error" + "=" + error + "&"); 
		l.add("server" + "=" + server + "&"); 
		l.add("uid" + "=" + AccountConstants.uid + "&"); 

		String blng;
		if (pid.equals("1")) {
			blng = "";
		} else {
			blng = "union-i";
		}
		// Uses the same dt string as rectime, so the map's rectime and the signed timestamp are
		// identical.
		String str2 = m + sortAndJoin(l) + blng + dt;
		String md5str = md5(str2);
		map.put("sign", md5str);

		System.out.println("up参数" + map);
		System.out.println("dowm参数" + data);
		return map;
	}
	
	
	/**
	 * 统计进入游戏前信息
	 */
	public void reportEntryBefore(ActionCallback action, RequestCallback callback, String param) {
		// Same pattern as reportOpen with type entry_before, adding uid and server; it is sent
		// only after reportOpen has set statsEnabled.
		RequestParams params = new RequestParams();

		params.put("pdata", param); //pdata中传

		// 构建数据包数据
		HashMap map = new HashMap();
		// Only pid is parsed as int here; the other ids go into gdata as strings.
		map.put("pid", Integer.parseInt(action.getPid())); 
		map.put("uid", AccountConstants.uid);
		map.put("cid", action.getCid());
		map.put("aid", action.getAid());
		map.put("game", action.getGameId());
		map.put("areaId", action.getAreaId());
		map.put("server", action.getServer()); 
		map.put("adtype", action.getAdtype());

		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "entry_before");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("server" + "=" + action.getServer() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");

		
		String union;
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}
		String s = sortStatParams(param);
		
		String str2 = s + sortAndJoin(l) + union + date.getTime();
		String str = md5(str2);
		params.put("sign", str);
		
		// Gated by both the stats switch and statsEnabled, then posted to the chosen stats
		// endpoint and to serverUrl.
		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl;
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计entry_before单" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计entry_before多" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}
			post(bdl, params, callback, false);
			post(serverUrl, params, callback, false);
		}

	}

	/**
	 * 活动小红点接口 
	 */
	public void reportActivityRedDot(String gid, String uid, RequestCallback callback) {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		// pid and osid are fixed at "1" whatever the caller's platform, and no wait dialog is
		// shown.
		params.put("pid", "1");
		params.put("gid", gid);
		params.put("uid", uid);
		params.put("osid", "1");
		SdkLog.debug("统计活动小红点" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.RED_DOT_TEST_URL;
		} else {
			bd = AppConfig.RED_DOT_URL;
		}
		post(bd, params, callback, false);
	}
	
	/**
	 * 绑定手机验证码验证
	 */
	public void bindPhoneCaptchaVerify(String captcha, String account, String phone, String did,
			RequestCallback callback, boolean isWaitBar) {

		// ip is sent as an empty string; the captcha, account, phone and did are forwarded as
		// given.
		RequestParams params = new RequestParams();
		params.put("captcha", captcha);
		params.put("ip", ""); 
		params.put("account", account);
		params.put("phone", phone);
		params.put("did", did);
		
		SdkLog.debug("绑定手机验证码验证" + params);
		
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.BIND_PHONE_VERIFY_TEST_URL; // 接口地址 测试
		} else {
			bd = AppConfig.BIND_PHONE_VERIFY_URL; // 接口地址 正式
		}
		post(bd, params, callback, isWaitBar);
	}


	/**
	 * sdk异常统计
	 */
	public void sendErrorLog(String stats_url,
			HashMap<String, String> map) {
		// Posts the map through SdkHttp.postForm rather than post, so neither the wait dialog nor
		// a callback is involved.
		SdkHttp.postForm(context, stats_url, map);
	}

	/**
	 * 解析pdata，按字段排序拼接成签名用字符串
	 */
	public String sortStatParams(String pdata) {
		// An empty pdata adds nothing to a signature, which then starts directly with the event
		// fields.
		if (pdata.equals("")) {
			return "";
		}
		String result = "";
		try {
			// All 13 keys must be present and osid must be an int. A missing key, or text that is
			// not JSON, throws JSONException, which is printed and leaves result empty.
			JSONObject jsonObject = new JSONObject(pdata);
			String ip = jsonObject.getString("ip");
			String did = jsonObject.getString("did");
			String appver = jsonObject.getString("appver");
			String sdkver = jsonObject.getString("sdkver");
			// osid is read as int and written back as decimal digits, so a JSON value of 1 signs
			// as osid=1&.
			int osid = jsonObject.getInt("osid");
			String os = jsonObject.getString("os");
			String osver = jsonObject.getString("osver");
			String dev = jsonObject.getString("dev");
			String devtype = jsonObject.getString("devtype");
			String screen = jsonObject.getString("screen");
			String mno = jsonObject.getString("mno");
			String nm = jsonObject.getString("nm");
			String idfa = jsonObject.getString("idfa");
			List<String> l = new ArrayList<String>();
			l.add("ip" + "=" + ip + "&");
			l.add("did" + "=" + did + "&");
			l.add("appver" + "=" + appver + "&");
			l.add("sdkver" + "=" + sdkver + "&");
			l.add("osid" + "=" + osid + "&");
			l.add("os" + "=" + os + "&");
			l.add("osver" + "=" + osver + "&");
			l.add("dev" + "=" + dev + "&");
			l.add("devtype" + "=" + devtype + "&");
			l.add("screen" + "=" + screen + "&");
			l.add("mno" + "=" + mno + "&");
			l.add("nm" + "=" + nm + "&");
			l.add("idfa" + "=" + idfa + "&");
			StringBuffer sb = new StringBuffer();
			// Sorted order of the keys: appver, dev, devtype, did, idfa, ip, mno, nm, os, osid,
			// osver, screen, sdkver. os= comes before osid= because = sorts before letters.
			Collections.sort(l, new Comparator<String>() {
				@Override
				public int compare(String str1, String str2) {
					return str1.compareTo(str2);
				}
			});
			for (int i = 0; i < l.size(); i++) {
				sb.append(l.get(i).toString());
			}
			result = sb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 角色等级上传
	 */
	public void reportRoleLevel(ActionCallback action,	RequestCallback callback, String param) {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		params.put("pdata", param);
		// 构建数据包数据
		HashMap map = new HashMap();
		// Unlike reportOpen this includes uid, server, role and roleLevel.
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("uid", AccountConstants.uid);
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("server", action.getServer()); 
		map.put("role", action.getRole());
        // roleLevel is parsed as int too, so a non-numeric level throws NumberFormatException
        // before the report is built.
        map.put("roleLevel", Integer.parseInt(action.getRoleLevel()));
		map.put("adtype", Integer.parseInt(action.getAdtype()));
		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "level"); // 角色等级
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("server" + "=" + action.getServer() + "&");
		l.add("role" + "=" + action.getRole() + "&");
		l.add("roleLevel" + "=" + action.getRoleLevel() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");

		String union;
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}

		String s = sortStatParams(param);
		
		String str2 = s + sortAndJoin(l) + union + date.getTime();
		String md5 = md5(str2);
				
		params.put("sign", md5);
		// Gated only by the stats switch, not by statsEnabled, so this report can go out before
		// reportOpen has run.
		if (action.getStatsSwitch() == 1) { 
			String bdl;
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计角色等级单" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计角色等级多" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}
			post(bdl, params, callback, false);
			post(serverUrl, params, callback, false);
		}
	}

	/**
	 * 角色创建统计
	 */
	public void reportRoleCreate(ActionCallback action,	RequestCallback callback, String param) {
		// Same signing as reportRoleLevel without roleLevel, with type role. It is sent only once
		// statsEnabled is set.
		RequestParams params = new RequestParams();
		params.put("pdata", param);

		// 构建数据包数据
		HashMap map = new HashMap();
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("uid", AccountConstants.uid);
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("server", action.getServer()); 
		map.put("role", action.getRole()); 
        map.put("adtype", Integer.parseInt(action.getAdtype()));

		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "role"); // 角色信息
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&"); 
		l.add("game" + "=" + action.getGameId() + "&"); 
		l.add("areaId" + "=" + action.getAreaId() + "&"); 
		l.add("server" + "=" + action.getServer() + "&"); 
		l.add("role" + "=" + action.getRole() + "&"); 
		l.add("adtype" + "=" + action.getAdtype() + "&");
		

		String union;
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}

		String s = sortStatParams(param);
		
		String str2 = s + sortAndJoin(l) + union + date.getTime();
		String str = md5(str2);
	
		
		params.put("sign", str);
		

		// Skipped entirely while the stats switch is off or reportOpen has not run.
		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl;
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计创建角色信息单" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计创建角色信息多" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}

			post(bdl, params, callback, false);
			// 区分平台都需要加g上报一份数据
			post(serverUrl, params, callback, false);
		}
	}

	/**
	 * 统计登录性能信息
	 */
	public void reportLoginMonitor(final ActionCallback action, final RequestCallback callback, String param) {
		// Reports login timing and payloads; the callback and action are final but used only
		// synchronously here.
		RequestParams params = new RequestParams();
		params.put("pdata", param);

		// 构建数据包数据
		HashMap map = new HashMap();
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		// gdata has its own type field fixed at 1, separate from the params type login_monitor.
		map.put("type", 1); 
		map.put("uid", AccountConstants.uid);
		map.put("status", Integer.parseInt(action.getLoginStatus()));
		// cost_time is response time minus request time: a request at 1000 and a response at 1350
		// give 350. memory is the same difference for the memory readings, sent as a string.
		map.put("cost_time",action.getResponseTime()-action.getRequestTime());

		map.put("memory", action.getResponseMemory()-action.getRequestMemory() +"");
		map.put("request_time", action.getRequestTime());

		// in carries the login data that uploadLogin stored through setLoginData, and out carries
		// the stored login result.
		map.put("in", action.getLoginData()); 
		map.put("out", action.getLoginResult()); 
		map.put("extrainfo", ""); 


		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "login_monitor");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		// After sorting, the entries run aid, cid, cost_time, extrainfo, in, memory, out, pid,
		// request_time, status, type, uid.
		l.add("type" + "=1&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("status" + "=" + action.getLoginStatus() + "&");
		l.add("cost_time" + "=" + (action.getResponseTime()-action.getRequestTime()) + "&"); 
		l.add("memory" + "=" + (action.getResponseMemory()-action.getRequestMemory()) + "&"); 
		l.add("request_time" + "=" +  action.getRequestTime() + "&");
		l.add("in" + "=" + action.getLoginData() + "&");
		l.add("out" + "=" + action.getLoginResult() + "&");
		// extrainfo is empty in both gdata and the signature, where it is signed as extrainfo=&.
		l.add("extrainfo" + "=&");
 		
		String union;
		if (action.getPid().equals("1")) {
			union = "";
		} else {
			union = "union-i";
		}
		String s = sortStatParams(param);
		
		String str2 = s + sortAndJoin(l) + union + date.getTime();
		String md5str = md5(str2);
		params.put("sign", md5str);

		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl = "";
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计登录性能单" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug( "统计登录性能多" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}

			post(bdl, params, callback, false);
			post(serverUrl, params, callback, false);
		}
		}

	/**
	 * 实名认证
	 */
	public void realNameAuth(String account, String uid, String token, String update_info, RequestCallback callback, boolean isWaitBar) {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		// update_info arrives as a ready-made string, and this call shares the user-info update
		// endpoint with changePassword.
		params.put("account", account);
		params.put("uid", uid);
		params.put("token", token);
		params.put("update_info", update_info);

		SdkLog.debug("实名认证" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.UPDATE_USER_INFO_TEST_URL;	
		} else {
			bd = AppConfig.UPDATE_USER_INFO_URL;
		}
		post(bd, params, callback, isWaitBar);
	}
	
	/**
	 * 统计登录成功信息
	 */
	public void reportLogin(ActionCallback action, RequestCallback callback, String param) {
		// Same shape as reportOpen with uid added and type login. It is sent only once
		// statsEnabled is set.
		RequestParams params = new RequestParams();
		params.put("pdata", param);

		// 构建数据包数据
		HashMap map = new HashMap();
		// pid, cid, aid, game, areaId and adtype must be integer strings because they are parsed
		// here.
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("uid", AccountConstants.uid);
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("adtype", Integer.parseInt(action.getAdtype()));

		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "login");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");

		String blng;
		if (action.getPid().equals("1")) {
			blng = "";
		} else {
			blng = "union-i";
		}
		String s = sortStatParams(param);
	
		String str2 = s + sortAndJoin(l) + blng + date.getTime();
		String md5str = md5(str2);
		params.put("sign", md5str);

		// Gated by both the stats switch and statsEnabled.
		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl = "";
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计登录成功信息单" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug( "统计登录成功信息多" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}

			post(bdl, params, callback, false);
			// 没有g和加g都上报数据
			post(serverUrl, params, callback, false);
		}
	}

	/**
	 * 成为正式用户
	 */
	public void registerFormal(String temp_account, String account, String password, String password2,
			RequestCallback callback, boolean isWaitBar) {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		// The passwords are sent as given, without ResourceUtil.encode, and the log prints only
		// the account.
		params.put("temp_account", temp_account);
		params.put("account", account);
		params.put("password", password);
		params.put("password2", password2);

		// 不输出密码
		SdkLog.debug("注册为正式用户" + account);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.REGISTER_FORMAL_TEST_URL; // 接口地址 测试
		} else {
			bd = AppConfig.REGISTER_FORMAL_URL; //接口地址 正式
		}
		post(bd, params, callback, isWaitBar);
	}

   /**
	 * 统计玩家选服信息
	 */
	public void reportEntry(ActionCallback action, RequestCallback callback, String param) {
		// Reports the chosen server with uid, server and roleLevel. It is sent only once
		// statsEnabled is set.
		RequestParams params = new RequestParams();

		params.put("pdata", param); // 预写参数

		// 构建数据包数据
		HashMap map = new HashMap();
		map.put("pid", Integer.parseInt(action.getPid())); 
		map.put("uid", AccountConstants.uid);
		map.put("cid", Integer.parseInt(action.getCid()));
		map.put("aid", Integer.parseInt(action.getAid()));
		map.put("game", Integer.parseInt(action.getGameId()));
		map.put("areaId", Integer.parseInt(action.getAreaId()));
		map.put("server", action.getServer()); 
		// roleLevel must be an integer string, or parseInt throws before the report is built.
		map.put("roleLevel", Integer.parseInt(action.getRoleLevel())); 
		map.put("adtype", Integer.parseInt(action.getAdtype()));
		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		// dt keeps the timestamp as text for the signature, while rectime is sent as the long.
		// Both come from one Date, so they match.
		String dt = date.getTime() + "";
		params.put("rectime", date.getTime());
		params.put("type", "entry");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" +  "=" + action.getAid() + "&");

		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("server" + "=" + action.getServer() + "&");
		l.add("roleLevel" + "=" + action.getRoleLevel() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");
        
		String blng;

		if (action.getPid().equals("1")) {
			blng = "";
		} else {
			blng = "union-i";
		}
		String s = sortStatParams(param);
	
		String str2 = s + sortAndJoin(l) + blng + dt;
		String md5 = md5 (str2);
		params.put("sign", md5);

		// 上报一份数据

		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl;
			if (action.getPid().equals("1")) {
				SdkLog.debug( "统计选服信息单" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug( "统计选服信息多" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}
			}
			post(bdl, params, callback, false);
			// 没有g和加g都上报数据
			post(serverUrl, params, callback, false);
		}
	}

	/**
	 * 解除绑定验证码验证
	 */
	public void unbindCaptchaVerify(String captcha, String token, String account, String did,
			RequestCallback callback, boolean isWaitBar) {

		// captcha, token, account and did are forwarded as given to the unbind check endpoint.
		RequestParams params = new RequestParams();
		params.put("captcha", captcha);
		params.put("token", token);
		params.put("account", account);
		params.put("did", did);
		
		SdkLog.debug("解除绑定验证码验证" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.UNBIND_VERIFY_TEST_URL; // 接口地址 测试
		} else {
			bd = AppConfig.UNBIND_VERIFY_URL; // 接口地址 正式
		}
		
		post(bd, params, callback, isWaitBar);
	}

	/**
	 * 获取用户信息
	 */
	public void queryUserInfo(String account, String uid, String token,	String extend, RequestCallback callback, boolean isWaitBar) {

		// 创建一个请求的参数对象
		RequestParams params = new RequestParams();
		// account, uid and token identify the user, and extend is passed through unchanged.
		params.put("account", account);
		params.put("uid", uid);
		params.put("token", token);
		params.put("extend", extend);		// 额外参数，待扩展

		SdkLog.debug("获取用户个人信息" + params);
		Properties properties = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
		String bd;
		if (properties.get("test").equals("1")) {
			bd = AppConfig.USER_INFO_TEST_URL;
		} else {
			bd = AppConfig.USER_INFO_URL;
		}
		post(bd, params, callback, isWaitBar);
	}

	/**
	 * 游戏界面
	 */
	public void reportGameView(final ActionCallback action,
			RequestCallback callback, String param) {
		// Reports the game screen with role details. It is sent only once statsEnabled is set.
		RequestParams params = new RequestParams();
		params.put("pdata", param);

		// 构建数据包数据
		HashMap map = new HashMap();
		// Only pid is parsed as int; role and roleLevel stay text in gdata.
		map.put("pid", Integer.parseInt(action.getPid()));
		map.put("uid", AccountConstants.uid);
		map.put("cid", action.getCid());
		map.put("aid", action.getAid());
		map.put("game", action.getGameId());
		map.put("areaId", action.getAreaId());
		map.put("server", action.getServer()); 
		map.put("adtype", action.getAdtype());
		map.put("role", action.getRole()); 
		map.put("roleLevel", action.getRoleLevel()); 
		String data = toJson(map);
		params.put("gdata", data);

		Date date = new Date(System.currentTimeMillis());
		params.put("rectime", date.getTime());
		params.put("type", "game_view");
		params.put("pkid", action.getPkid());

		// 根据字段拼接字符串md5 32位加密
		List<String> l = new ArrayList<String>();
		// After sorting, the entries run adtype, aid, areaId, cid, game, pid, role, roleLevel,
		// server, uid.
		l.add("pid" + "=" + action.getPid() + "&");
		l.add("uid" + "=" + AccountConstants.uid + "&");
		l.add("cid" + "=" + action.getCid() + "&");
		l.add("aid" + "=" + action.getAid() + "&");
		l.add("game" + "=" + action.getGameId() + "&");
		l.add("areaId" + "=" + action.getAreaId() + "&");
		l.add("server" + "=" + action.getServer() + "&");
		l.add("adtype" + "=" + action.getAdtype() + "&");
		l.add("role" + "=" + action.getRole() + "&");
		l.add("roleLevel" + "=" + action.getRoleLevel() + "&");
		
		String blng;
		if (action.getPid().equals("1")) {
			blng = "";
		} else {
			blng = "union-i";
		}
		String s = sortStatParams(param);
	
		String str2 = s + sortAndJoin(l) + blng + date.getTime();
		String md5 = md5(str2);
		params.put("sign", md5);
		
		// Gated like the other open-dependent reports, then posted once to the stats endpoint and
		// once to serverUrl.
		if (action.getStatsSwitch() != 1 || !this.statsEnabled) {
			//do nothing
		}else{
			String bdl;
			if (action.getPid().equals("1")) {
				SdkLog.debug("统计gameview单" + params);
				if (action.getTestFlag() == 1) {
					bdl = AppConfig.STATS_TEST_URL;
				} else {
					bdl = AppConfig.STATS_URL;
				}
			} else {
				SdkLog.debug("统计gameview多" + params);
				if (action.getTestFlag() == 1) { 
					bdl = AppConfig.UNION_STATS_TEST_URL;
				} else {
					bdl = AppConfig.UNION_STATS_URL;
				}

			}
			// 上报一份数据
			post(bdl, params, callback, false);
			// 没有g和加g都上报数据
			post(serverUrl, params, callback, false);
		}
	}
	
}

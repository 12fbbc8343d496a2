/*
 * Carries a game's configuration and the current session's data in one mutable object. create
 * fills the configuration part from the SDK properties. Role details and login monitoring values
 * start at their defaults and change only through the setters. Those monitoring values are login
 * status, result and data, request and response times, a request timestamp and memory readings.
 */
package com.lanvadex.msdk.api;

import android.content.Context;

import java.util.Properties;

/**
 * 游戏配置与本次会话的数据：游戏参数、角色信息、登录监控数据
 */
public class ActionCallback {
	/**
	 * Every String field starts as an empty string, so a getter returns null only if a setter
	 * stored one.
	 */
	private String gameId = "";
	private String pid = "";
	private String cid = "";
	private String areaId = "";
	private String aid = "";
	private String adtype = "";
	private String pkid = "";
	private String sdkVersion = "";
	private String userIp = "";
	private String server = "";
	private String serverName = "";
	private String role = "";
	private String roleId = "";
	private String roleLevel = "";
	private String extraInfo = "";
	/**
	 * loginStatus is the only String field that starts non-empty, at "0".
	 */
	private String loginStatus = "0";
	private String loginResult = "";
	private String loginData = "";
	/**
	 * The timing and memory fields start at zero and change only through their setters; the class
	 * does no arithmetic on them.
	 */
	private long requestTime = 0;
	private long responseTime = 0;
	private String requestTimestamp = "";
	private int requestMemory = 0;
	private int responseMemory = 0;
	/**
	 * The three int switches have no setters, so create is the only place they change, and it sets
	 * each to 0 or 1.
	 */
	private int statsSwitch = 0;
	private int testFlag = 0;
	private int screenOrientation = 0;

	/**
	 * 由SDK配置文件生成：游戏参数，test、serverdebug、islandpro 三个开关
	 */
	public static ActionCallback create(Context context, Properties properties) {
		// Property keys differ from the field names: platform feeds pid, channel feeds cid, area
		// feeds areaId, adid feeds aid, kpid feeds pkid and version feeds sdkVersion. A missing
		// key leaves an empty string.
		ActionCallback action = new ActionCallback();
		action.gameId = properties.getProperty("gameid", "");
		action.pid = properties.getProperty("platform", "");
		action.cid = properties.getProperty("channel", "");
		action.areaId = properties.getProperty("area", "");
		action.aid = properties.getProperty("adid", "");
		action.adtype = properties.getProperty("adtype", "");
		action.pkid = properties.getProperty("kpid", "");
		action.sdkVersion = properties.getProperty("version", "");
		// Each switch is 1 only for the exact text "1". A missing key, "0", "true" or " 1" all
		// give 0. Calling equals on the literal keeps a null property from throwing.
		action.testFlag = "1".equals(properties.getProperty("test")) ? 1 : 0;
		action.statsSwitch = "1".equals(properties.getProperty("serverdebug")) ? 1 : 0;
		action.screenOrientation = "1".equals(properties.getProperty("islandpro")) ? 1 : 0;
		return action;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}

	public String getLoginData() {
		return loginData;
	}

	public void setLoginData(String loginData) {
		this.loginData = loginData;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public String getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(String requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	public int getRequestMemory() {
		return requestMemory;
	}

	public void setRequestMemory(int requestMemory) {
		this.requestMemory = requestMemory;
	}

	public int getResponseMemory() {
		return responseMemory;
	}

	public void setResponseMemory(int responseMemory) {
		this.responseMemory = responseMemory;
	}

	public int getStatsSwitch() {
		return statsSwitch;
	}

	public int getTestFlag() {
		return testFlag;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}
}

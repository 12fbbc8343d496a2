/*
 * Static fields hold the one logged-in account for the whole process, while each instance carries
 * its own upload parameters.
 */
package com.lanvadex.msdk.api;

/**
 * 当前登录账号（静态）与登录上传用的账号参数（实例）
 */
public class AccountConstants {
	// 当前登录的账号、用户ID、令牌；空字符串表示未登录
	public static String account = "";
	public static String uid = "";
	public static String token = "";

	/**
	 * Instance parameters start as "" and hold null only if a setter is given null.
	 */
	private String ip = "";
	private String gameId = "";
	private String pid = "";
	private String areaId = "";
	private String cid = "";
	private String extraInfo = "";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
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

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}

/*
 * Holds one locally saved account: its user name, password, login time and auto-login flag, each
 * with a plain getter and setter.
 */
package com.lanvadex.msdk.api;

/**
 * 本地保存的账号
 */
public class AccountInfo {
	/**
	 * The String fields start empty rather than null, so a fresh instance can be read without null
	 * checks.
	 */
	private String userName = "";
	private String password = "";
	private String loginTime = "";
	private boolean autoLogin = false;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}

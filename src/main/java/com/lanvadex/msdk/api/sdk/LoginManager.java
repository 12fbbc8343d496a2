/*
 * Runs the server side of login: token and real-name checks, anti-addiction blocking, the activity
 * red dot and statistics reports. The constructor stores the reply of a notice request as the user
 * IP and builds BaseSdk.sign from it, and the later reports send that sign. verifyToken does one
 * of three things. It blocks play with an anti-addiction dialog, or it sets BaseSdk.isMinor and
 * loginReported and reports through onLogin or onRelogin, or it opens the real-name dialog. Both
 * reporting paths then call queryPopupStatus. State is shared through static fields of BaseSdk and
 * AccountConstants. BaseSdk.isLoggedIn keeps reportOnline, startHeartbeat and reportOffline from
 * sending two starts or two stops in a row.
 */
package com.lanvadex.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.means.AccountStore;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkLog;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.msdk.api.callback.StatusCallback;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.RealNameInputDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	public ServerRequest apiClient;
	public Context context;
	public ActionCallback gameInfo;
	public DialogCallback callback;
	/**
	 * Created on the first out-of-time check and reused afterwards, so repeated checks never stack
	 * dialogs.
	 */
	com.pay.dialog.view.common.ConfirmDialog antiAddictionDialog;

	public LoginManager(ServerRequest apiClient, Context context, ActionCallback gameParams, DialogCallback callback) {
		this.apiClient = apiClient;
		this.context = context;
		this.gameInfo = gameParams;
		this.callback = callback;
		// The success body is stored as the user IP, then BaseSdk.sign is built from it; until
		// that reply arrives, the report methods here send whatever BaseSdk.sign held before.
		apiClient.requestGameNotice(new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				gameInfo.setUserIp(result);
				BaseSdk.sign = apiClient.buildStatParams(context, gameInfo.getUserIp(), gameInfo.getSdkVersion());
				// The open report waits for the IP and sign; its result, like a failed notice
				// request, is ignored.
				apiClient.reportOpen(gameInfo, new RequestCallback() {
					@Override
					public void onSuccess(String result) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, BaseSdk.sign);
			}

			@Override
			public void onFailure(String error) {

			}
		}, false);
		// Pid "1" marks single-platform mode, the same test queryPopupStatus uses.
		SdkLog.debug(this.gameInfo.getPid().equals("1") ? "调用单平台初始化" : "调用多平台初始化");
	}

	public void logout() {
		// Clearing isLoggedIn means a later reportOffline sends no second stop, and reportOnline
		// or startHeartbeat may start the stat service again.
		BaseSdk.isGameEntered = false;
		BaseSdk.isLoggedIn = false;
		apiClient.toggleStatService(false, context, gameInfo, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(String error) {
			}
		});
		// Reset to empty strings, not null, so reportOnline's token.equals check sees an empty
		// token and starts nothing.
		AccountConstants.uid = "";
		AccountConstants.token = "";
		AccountConstants.account = "";
		// Logout is reported through onExit with code 1, not through onLogout.
		callback.onExit(1, new Bundle());
	}

	/**
	 * 拉起实名认证界面并处理结果回调
	 */
	public void showRealNameInputDialog(final int loginType, final Bundle data) {
		// The dialog gets the login type, the server client and the game info, plus two empty
		// strings; its StatusCallback receives the outcome.
		RealNameInputDialog authDialog = new RealNameInputDialog(context, loginType, apiClient, new StatusCallback() {
			@Override
			public void onResult(int resultCode, Bundle result) {
				// The dialog's is_adult is true for a minor; a missing key counts as not a minor.
				boolean isMinor = result.getBoolean("is_adult", false);
				// Both flags are set before the game is called back, so its handler already sees
				// them.
				BaseSdk.loginReported = true;
				BaseSdk.isMinor = isMinor;

				// The dialog hands back the login type it was opened with: 1 reports through onLogin,
				// any other type through onRelogin, both with the original login data.
				if (resultCode == 1) {
					callback.onLogin(1, data);
				} else {
					callback.onRelogin(1, data);
				}
				// The popup check runs after the login callback and does nothing outside
				// single-platform mode.
				queryPopupStatus(gameInfo.getGameId(), data.getString("uid"));
			}
		}, gameInfo, "", "");
		authDialog.show();
	}

	/**
	 * 认证令牌有效性校验
	 * 
	 * @param loginType
	 *            窗口类型
	 */
	public void verifyToken(final Bundle data, final int loginType) {
		// Checks the real-name status for the uid and token in the login data; the same Bundle is
		// later passed unchanged to onLogin or onRelogin.
		apiClient.queryRealName(data.getString("uid"), data.getString("token"), new RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Both keys are required: getBoolean throws JSONException when either is
					// missing, which lands in the catch and is reported as a failure.
					boolean isOutTime = jsonObject.getBoolean("is_outtime");
					boolean status = jsonObject.getBoolean("status");

					// is_outtime is checked first, so exhausted play time blocks the login even
					// when status is true: no onLogin or onRelogin is sent, and any result from
					// the dialog calls onExit with code 1.
					if (isOutTime) {
						if (antiAddictionDialog == null) {
							antiAddictionDialog = new com.pay.dialog.view.common.ConfirmDialog(context,
									new DialogResultListener() {
										@Override
										public void onResult(int resultCode, Bundle data) {
											SdkLog.debug("防沉迷强制退出");
											callback.onExit(1, new Bundle());
										}
									}, true, "防沉迷提示", "根据国家相关规定的要求，您今日的累计游戏时间已超过相关规定限额，给您来带的不便请谅解，祝您游戏愉快。", "确定");
						}
						// Shown only when not already visible, so a second check while it is up
						// adds nothing.
						if (antiAddictionDialog != null && !antiAddictionDialog.isShowing()) {
							antiAddictionDialog.show();
						}
					} else if (status) {
						// The minor flag holds the opposite of the server's is_adult here, while the
						// dialog path takes the dialog's is_adult, which is already true for a minor.
						boolean isAdult = jsonObject.getBoolean("is_adult");
                        // Example: {"is_outtime":false,"status":true,"is_adult":false} with
                        // loginType 1 sets isMinor true and calls onLogin(1, data); a missing
                        // is_adult throws and is reported as a failure.
                        if(!isAdult){
                            BaseSdk.isMinor = true;
                        }else{
                            BaseSdk.isMinor = false;
                        }
						BaseSdk.loginReported = true;
						// loginType 1 reports through onLogin and any other type through onRelogin;
						// both use code 1 here and code 2 when the request fails.
						if (loginType == 1) {
							callback.onLogin(1, data);
						} else {
							callback.onRelogin(1, data);
						}
						queryPopupStatus(gameInfo.getGameId(), data.getString("uid"));
					} else {
						// A false status with no time limit opens the input dialog, whose own
						// callback then makes the login call.
						showRealNameInputDialog(loginType, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Calls this callback's own onFailure with the raw response, so a malformed
					// reply shows the network toast and reports code 2 just like a failed request.
					onFailure(result);
				}
			}

			@Override
			public void onFailure(String error) {
				ResourceUtil.showToast(context, "网络请求错误");
				if (loginType == 1) {
					callback.onLogin(2, data);
				} else {
					callback.onRelogin(2, data);
				}
			}
		});
	}

	/**
	 * 验证公告弹窗权限
	 */
	public void queryPopupStatus(final String gameId, final String uid) {
		// Only single-platform mode checks the popup; otherwise showActivityRedDot keeps its last value.
		if (gameInfo.getPid().equals("1")) {// 单平台用
			apiClient.reportActivityRedDot(gameId, uid, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optBoolean and optInt default to false and 0, so a missing status or
						// is_show falls through to clearing the red dot; activityUrl is updated
						// only when status is true.
						if (jsonObject.optBoolean("status")) {
							String activityUrl = jsonObject.optString("url");
							int isShow = jsonObject.optInt("is_show");
							String createTime = jsonObject.optString("create_time");
							BaseSdk.activityUrl = activityUrl;
							if (isShow != 0) {
								// The stored record is JSON with uid, holid and read; an empty
								// string means none was saved for this uid, so the dot is shown
								// and a record with flag true is written.
								String noticeRecord = AccountStore.getNoticeRecord(context, uid);
								if (noticeRecord.equals("")) {
									BaseSdk.showActivityRedDot = true;
									AccountStore.saveNoticeRecord(context, uid, createTime, true);
									return;
								} else {
									JSONObject record = new JSONObject(noticeRecord);
									String recordUid = record.getString("uid");
									String holid = record.getString("holid");
									boolean read = record.getBoolean("read");
									// Example: a record {uid u1, holid t1} and a reply for u1 with
									// create_time t2 rewrite the record and show the dot; a
									// matching uid and time fall back on the stored read flag.
									if (!uid.equals(recordUid) || !createTime.equals(holid)) {
										AccountStore.saveNoticeRecord(context, uid, createTime, true);
										BaseSdk.showActivityRedDot = true;
										return;
									} else {
										if (read) {
											BaseSdk.showActivityRedDot = true;
											return;
										} else {
										}
									}
								}
							}
						}
						// Reached when status is false, is_show is 0, or the stored read flag is
						// false.
						BaseSdk.showActivityRedDot = false;
					} catch (JSONException e) {
						// A missing key in the stored record lands here and leaves
						// showActivityRedDot at its previous value.
						e.printStackTrace();
					} finally {
						// finally runs after every return above too, so each successful reply
						// refreshes the float window; the failure path below does not.
						SdkManager.getInstance().refreshFloatWindow();
					}
				}

				@Override
				public void onFailure(String error) {
					// A failed request hides the dot but does not refresh the float window.
					BaseSdk.showActivityRedDot = false;
				}
			});
		}
	}

	/**
	 * Fills the common request keys from the given params and the current AccountConstants,
	 * overwriting same-named entries in the map; pdata is built fresh here rather than taken from
	 * BaseSdk.sign.
	 */
	public void fillParams(HashMap<String, String> paramsMap, ActionCallback params) {
		// 一般参数
		paramsMap.put("game", params.getGameId());
		paramsMap.put("userIP", params.getUserIp());// 用户请求的IP地址
		paramsMap.put("pid", params.getPid());// 平台编号
		paramsMap.put("cid", params.getCid());// 渠道类别
		paramsMap.put("areaid", params.getAreaId());// 区服编号

		paramsMap.put("pdata", apiClient.buildStatParams(context, params.getUserIp(), params.getSdkVersion()));// 验证数据

		paramsMap.put("aid", params.getAid());// 设备ID
		paramsMap.put("atype", params.getAdtype());// 设备类型

		paramsMap.put("token", AccountConstants.token);
		paramsMap.put("account", AccountConstants.account);
		paramsMap.put("uid", AccountConstants.uid);

		paramsMap.put("kpid", params.getPkid());// 渠道参数
	}

	public void reportOnline() {
		// Starts the stat service only with a non-empty token, an entered game, a non-empty role
		// id and server, neither of them "0", and isLoggedIn still false.
		if (!AccountConstants.token.equals("")) {
			if (gameInfo != null && BaseSdk.isGameEntered && !"".equals(gameInfo.getRoleId())
					&& !"".equals(gameInfo.getServer())) {
				if (!BaseSdk.isLoggedIn) {
					if (!gameInfo.getRoleId().equals("0") && !gameInfo.getServer().equals("0")) {
						// The flag is set before the request, so a failed start is not retried
						// until reportOffline or logout clears it.
						BaseSdk.isLoggedIn = true;
						apiClient.toggleStatService(true, context, gameInfo, new RequestCallback() {
							@Override
							public void onSuccess(String result) {
							}

							@Override
							public void onFailure(String error) {
							}
						});
					}
				}

			}
		}
	}

	/**
	 * Uses the apiClient, game params and sign passed in rather than the fields; the context is
	 * unused and the reply is ignored.
	 */
	public void reportLoginInfo(ServerRequest apiClient, Context context, ActionCallback gameParams, String sign) {
		System.out.println("logininfologininfologininfo");
		apiClient.reportLogin(gameParams, new RequestCallback() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(String error) {
			}
		}, sign);
	}

	/**
	 * Same pattern as reportLoginInfo, sending the login monitor report with the given sign.
	 */
	public void reportLoginMonitor(ServerRequest apiClient, Context context, ActionCallback gameParams, String sign) {
		System.out.println("loginPowerloginPowerloginPower");
		apiClient.reportLoginMonitor(gameParams, new RequestCallback() {
			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFailure(String error) {
			}
		}, sign);
	}

	public void reportOffline() {
		// Sends a stop only after a start was recorded, clearing the flag first so that repeated
		// calls send a single stop.
		if (BaseSdk.isLoggedIn) {
			BaseSdk.isLoggedIn = false;
			apiClient.toggleStatService(false, context, gameInfo, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
				}

				@Override
				public void onFailure(String error) {
				}
			});
		}
	}

    /**
     * 提交角色信息
     */
    public void submitRoleInfo() {
        // Like the other role reports, this sends BaseSdk.sign as it stands and ignores the reply.
        apiClient.reportEntry(gameInfo, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, BaseSdk.sign);
        if (!AccountConstants.token.equals("")) {
        } else {
        }
    }

    /**
     * 新角色创建
     */
    public void submitRoleCreate() {
        apiClient.reportRoleCreate(gameInfo, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, BaseSdk.sign);
    }

    /**
     * 角色升级
     */
    public void submitRoleLevel() {
        apiClient.reportRoleLevel(gameInfo, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, BaseSdk.sign);// 通知角色升级
    }

    public void submitEntryBefore() {
        apiClient.reportEntryBefore(gameInfo, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, BaseSdk.sign);
    }

    public void startHeartbeat() {
        // Unlike reportOnline, this needs no token or entered game and skips the start only when
        // both role id and server are "0": role "0" with server "5" starts the service here but
        // not in reportOnline.
        if (gameInfo != null && !gameInfo.getRoleId().equals("") && !gameInfo.getServer().equals("")) {
            if (!BaseSdk.isLoggedIn) {
                if (!(gameInfo.getRoleId().equals("0") && gameInfo.getServer().equals("0"))) {
                    BaseSdk.isLoggedIn = true;
                    apiClient.toggleStatService(true, context, gameInfo, new RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
                }
            }
        }
        // The game view report is sent on every call, whatever the start checks decided.
        apiClient.reportGameView(gameInfo, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, BaseSdk.sign);
    }
}

/*
 * Sends account requests through a ServerRequest and turns each JSON reply into a call on the
 * ResultCallback given to the constructor. Each method passes values from its arguments, from the
 * static AccountConstants and, for the phone requests, the device's ANDROID_ID to one
 * ServerRequest method. It then reads status and info from the reply and calls a success method
 * with a Bundle, or onFailure with that method's fixed request code. AccountConstants fields are
 * read when a method is called, so account, uid and token must already be set by then.
 */
package com.pay.dialog.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.contract.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter extends BasePresenter<ResultCallback> {

    /**
     * Receives the results of every request below; it is set once by the constructor and held as a
     * plain strong reference.
     */
    ResultCallback callback;

    public AccountPresenter(ResultCallback callback) {
        this.callback = callback;
    }

    /* 发送验证码 */
    public void sendSmsCode(final int i, ServerRequest serverRequest,
                            final String phone, Context context, String type, boolean showToast) {
        // ANDROID_ID is read again from the given context on each call and sent to the server
        // along with the phone.
        String deviceID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The success path reports the caller's own code i, but both failure paths use 0 whatever
        // i is: i = 7 gives onSuccess(7, {phone}) or onFailure(0, info).
        serverRequest.requestCaptcha(AccountConstants.account, phone, deviceID,
                type, new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // If the response is not valid JSON or lacks status or info, it is
                        // reported through onFailure. The same holds for the other methods in
                        // this class.
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            boolean status = resultJson.getBoolean("status");
                            String info = resultJson.getString("info");
                            if (status) {
                                Bundle data = new Bundle();
                                // The bundle carries only the phone number the code was requested
                                // for, under the key "phone".
                                data.putString("phone", phone);
                                callback.onSuccess(i, data);
                            } else {
                                callback.onFailure(0, info);
                            }
                        } catch (JSONException e) {
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(0, msg);
                    }
                }, showToast);
    }

    /**
     * Sends the verify code to unbind the phone, with the current token, and reports failures
     * with code 4.
     */
    public void unbindPhone(ServerRequest serverRequest, Context context,
                       String verifyCode) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // No phone number is sent here, unlike bindPhone; the server gets the token and account
        // from AccountConstants.
        serverRequest.unbindCaptchaVerify(verifyCode, AccountConstants.token,
                AccountConstants.account, deviceID, new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            boolean status = resultJson.getBoolean("status");
                            String info = resultJson.getString("info");
                            if (status) {
                                Bundle data = new Bundle();
                                // The success bundle is empty, so the receiver learns only that
                                // the unbind succeeded.
                                callback.onPhoneUnbound(data);
                            } else {
                                callback.onFailure(4, info);
                            }
                        } catch (JSONException e) {
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(4, msg);
                    }
                }, true);
    }

    /**
     * Changes the password through changePassword with a fixed "1" argument, and failures report
     * code 5.
     */
    public void changePassword(ServerRequest serverRequest, Context context,
                         String oldPassword, String newPassword) throws JSONException {
        // Account, uid and token all come from AccountConstants, and no device id is sent, unlike
        // the phone requests.
        serverRequest.changePassword(AccountConstants.account, AccountConstants.uid,
                AccountConstants.token, "1", oldPassword, newPassword,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            boolean status = resultJson.getBoolean("status");
                            String info = resultJson.getString("info");
                            if (status) {
                                Bundle data = new Bundle();
                                // The success bundle is empty; the new password is not passed
                                // back.
                                callback.onPasswordChanged(data);
                            } else {
                                callback.onFailure(5, info);
                            }
                        } catch (JSONException e) {
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(5, msg);
                    }
                }, true);
    }

    /**
     * Verifies the code to bind the phone, and on success returns that phone in the bundle.
     */
    public void bindPhone(ServerRequest serverRequest, final String phone,
                      Context context, String verifyCode) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The phone being bound is passed explicitly, whereas unbindPhone sends the token instead
        // of a number.
        serverRequest.bindPhoneCaptchaVerify(verifyCode, AccountConstants.account,
                phone, deviceID, new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            boolean status = resultJson.getBoolean("status");
                            String info = resultJson.getString("info");
                            if (status) {
                                Bundle data = new Bundle();
                                data.putString("phone", phone);
                                callback.onPhoneBound(data);
                            } else {
                                callback.onFailure(1, info);
                            }
                        } catch (JSONException e) {
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(1, msg);
                    }
                },true);
    }

    /* 获取账户信息 */
    public void fetchAccountInfo(ServerRequest serverRequest, String account,
                                 String uid, String token, String extend) {
        // Unlike the other methods, account, uid and token come from the arguments rather than
        // AccountConstants, and the toast flag passed to ServerRequest is fixed at false.
        serverRequest.queryUserInfo(account, uid, token, extend,
                new RequestCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean status = json.getBoolean("status");
                            String info = json.getString("info");
                            if (status) {
                                // Here info is not a message but the account record itself, parsed
                                // again as a JSON object; if it holds plain text, the
                                // JSONException path reports onFailure(2, raw reply).
                                JSONObject infoJson = new JSONObject(info);
                                Bundle data = new Bundle();
                                // optString yields an empty string for an absent key, so all seven
                                // keys are present in every success bundle; a record without
                                // realname gives realname "".
                                data.putString("account",
                                        infoJson.optString("account"));
                                data.putString("uid",
                                        infoJson.optString("uid"));
                                data.putString("phone",
                                        infoJson.optString("phone"));
                                data.putString("realname",
                                        infoJson.optString("realname"));
                                data.putString("cardnum",
                                        infoJson.optString("cardnum"));
                                data.putString("safelevel",
                                        infoJson.optString("safelevel"));
                                data.putString("state",
                                        infoJson.optString("state"));
                                callback.onAccountInfo(data);
                            } else {
                                // On a false status, info is passed on as the error text.
                                callback.onFailure(2, info);
                            }
                        } catch (JSONException e) {
                            // Only this method and registerFormal print the stack trace before
                            // falling back to onFailure.
                            e.printStackTrace();
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(2, msg);
                    }
                }, false);
    }

    /* 成为正式用户 */
    public void registerFormal(ServerRequest serverRequest, String tempAccount,
                               String account, String password, String password2, boolean showToast) {
        // The temporary account being upgraded and the new account, password and confirmation all
        // come from the arguments; password and password2 are not compared here, both are sent.
        serverRequest.registerFormal(tempAccount, account, password, password2,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean status = json.getBoolean("status");
                            String info = json.getString("info");
                            if (status) {
                                Bundle data = new Bundle();
                                // Success carries an empty bundle; the new account is not echoed
                                // back.
                                callback.onFormalRegistered(data);
                            } else {
                                callback.onFailure(3, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(3, msg);
                    }
                }, showToast);
    }
}

/*
 * Starts a payment or a recharge: it checks the login token and the INTERNET permission, adds
 * config values and the package name to the caller's parameter map, and uploads the map. On a true
 * status it copies the non-empty values of info.data into a Bundle, picks an order id and opens a
 * PayDialog with the post URL, that data, the callback and the same map. A false status shows a
 * ConfirmDialog with the server's info text, which reaches the callback only after its button is
 * pressed. Every failure is reported as onPayResult(2, ...), and both methods run the same steps.
 */
package com.pay.dialog.presenter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.config.ConfigInfoUtil;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkLog;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.contract.Contract;
import com.pay.dialog.ui.PayDialog;
import com.pay.dialog.view.common.ConfirmDialog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关的Presenter
 */
public class PayPresenter extends BasePresenter<Contract> {

	/**
	 * Adds configuration entries to each outgoing parameter map; built once from the constructor's
	 * context.
	 */
	private ConfigInfoUtil configInfo;
	private Contract target;

	public PayPresenter(Contract target, Context context) {
		this.target = target;
		this.configInfo = new ConfigInfoUtil(context);
	}

    /**
     * Each early exit and failure reports code 2; errorMessage is 未登录 (not logged in) for an empty
     * token, 支付失败 (payment failed) for an unreadable reply, the server's info text for a false
     * status, and absent for the permission and network cases.
     */
    public void requestPayment(final Context context, final HashMap<String, String> params, final DialogCallback callback, ServerRequest request) {
        // 判断用户是否登录
        if ("".equals(AccountConstants.token) && callback != null) {
            Bundle data = new Bundle();
            data.putString("errorMessage", "未登录");
            callback.onPayResult(2, data);
            return;
        }
        //判断用户是否有网络权限
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            System.out.println("请添加网络访问权限");
            ResourceUtil.showToast(context, "请确保网络链接正常");
            callback.onPayResult(2, new Bundle());
            return;
        }
        // Both steps change the caller's own map, and that same map is later handed to PayDialog,
        // so it keeps the config entries and packname from here on.
        this.configInfo.addConfig(params);
        params.put("packname", context.getPackageName());
        request.uploadPaymentInfo(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject serverResult = new JSONObject(result);
                    boolean status = serverResult.getBoolean("status");
                    if (status) {
                        Bundle data = new Bundle();
                        JSONObject info = new JSONObject(result).getJSONObject("info");
                        JSONObject dataJson = info.getJSONObject("data");
                        // Each key of info.data is copied as text and empty values are skipped, so
                        // {"a":"1","b":""} yields a bundle holding only a.
                        Iterator<String> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = dataJson.getString(key);
                            if (!value.equals("") && value != null) {
                                data.putString(key, value);
                            }
                        }
                        // getString throws when postURL is missing, which ends in the 支付失败
                        // (payment failed) path.
                        String postURL = info.getString("postURL");
                        String orderID = "";
                        String agentBillId = "";
                        // orderID stays "" when info has no such key.
                        if (info.has("orderID")) {
                            orderID = info.getString("orderID");
                        }

                        if (dataJson.has("agent_bill_id")) {
                            agentBillId = dataJson.getString("agent_bill_id");
                        }

                        String publicOrderId = "";
                        // An orderID whose text is "null" falls back to agent_bill_id from
                        // info.data: orderID "null" with agent_bill_id "A1" gives "A1", while a
                        // missing orderID keeps "" and does not fall back.
                        if (orderID != null && !"null".equals(orderID)) {
                            publicOrderId = orderID;
                        } else {
                            publicOrderId = agentBillId;
                        }

                        // PayDialog receives the callback itself, so the outcome after a
                        // successful upload is reported from there, not from this class.
                        PayDialog payDialog = new PayDialog(context, postURL, publicOrderId, ResourceUtil.convertBundle(data), callback, params);
                        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        if (payDialog.isShowing() == false) {
                            payDialog.show();
                        }
                    } else {
                        // In this branch info is read as a message string, not as the object read
                        // on success.
                        final String info = serverResult.getString("info");
                        // The listener ignores the button code; ConfirmDialog cannot be cancelled,
                        // so pressing its button is the only way this onPayResult(2) with the
                        // server text is sent.
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, new DialogResultListener() {
                            @Override
                            public void onResult(int code, Bundle msg) {
                                SdkLog.debug(info);
                                Bundle data = new Bundle();
                                data.putString("errorMessage", info);
                                callback.onPayResult(2, data);
                            }
                        }, true, "充值限制", info, "确定");
                        if (confirmDialog.isShowing() == false) {
                            confirmDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    // Any malformed reply, or a missing info, data or postURL on success, ends
                    // here.
                    Bundle data = new Bundle();
                    data.putString("errorMessage", "支付失败");
                    callback.onPayResult(2, data);
                }
            }

            // 请求失败
            @Override
            public void onFailure(String msg) {
                // Transport failures show a 网络错误 (network error) toast and drop msg, passing an
                // empty bundle.
                ResourceUtil.showToast(context, "网络错误");
                callback.onPayResult(2, new Bundle());
            }
        }, true);
    }

    /**
     * Runs the same checks, upload and dialog handling as requestPayment, with the same error
     * strings and code 2; only the declaration of publicOrderId and the form of the isShowing
     * tests differ.
     */
    public void requestRecharge(final Context context, final HashMap<String, String> params, final DialogCallback callback, ServerRequest request) {
        // 判断用户是否登录
        if ("".equals(AccountConstants.token) && callback != null) {
            Bundle data = new Bundle();
            data.putString("errorMessage", "未登录");
            callback.onPayResult(2, data);
            return;
        }
        //判断用户是否有网络权限
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            System.out.println("请添加网络访问权限");
            ResourceUtil.showToast(context, "请确保网络链接正常");
            callback.onPayResult(2, new Bundle());
            return;
        }
        this.configInfo.addConfig(params);
        params.put("packname", context.getPackageName());
        request.uploadPaymentInfo(params, new RequestCallback() {
            // 请求成功
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject serverResult = new JSONObject(result);
                    boolean status = serverResult.getBoolean("status");
                    if (status) {
                        Bundle data = new Bundle();
                        JSONObject info = new JSONObject(result).getJSONObject("info");
                        JSONObject dataJson = info.getJSONObject("data");
                        Iterator<String> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = dataJson.getString(key);
                            if (!value.equals("") && value != null) {
                                data.putString(key, value);
                            }
                        }
                        String postURL = info.getString("postURL");
                        String orderID = "";
                        String agentBillId = "";
                        if (info.has("orderID")) {
                            orderID = info.getString("orderID");
                        }

                        if (dataJson.has("agent_bill_id")) {
                            agentBillId = dataJson.getString("agent_bill_id");
                        }

                        // Unlike requestPayment, publicOrderId has no initial value; both branches
                        // below assign it.
                        String publicOrderId;
                        if (orderID != null && !"null".equals(orderID)) {
                            publicOrderId = orderID;
                        } else {
                            publicOrderId = agentBillId;
                        }

                        PayDialog payDialog = new PayDialog(context, postURL, publicOrderId, ResourceUtil.convertBundle(data), callback, params);
                        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        if (!payDialog.isShowing()) {
                            payDialog.show();
                        }
                    } else {
                        final String info = serverResult.getString("info");
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, new DialogResultListener() {
                            @Override
                            public void onResult(int code, Bundle msg) {
                                SdkLog.debug(info);
                                Bundle data = new Bundle();
                                data.putString("errorMessage", info);
                                callback.onPayResult(2, data);
                            }
                        }, true, "充值限制", info, "确定");
                        if (!confirmDialog.isShowing()) {
                            confirmDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Bundle data = new Bundle();
                    data.putString("errorMessage", "支付失败");
                    callback.onPayResult(2, data);
                }
            }

            // 请求失败
            @Override
            public void onFailure(String msg) {
                ResourceUtil.showToast(context, "网络错误");
                callback.onPayResult(2, new Bundle());
            }
        }, true);
    }
}

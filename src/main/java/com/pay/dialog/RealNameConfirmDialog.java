/*
 * Full-screen dialog that shows an entered real name and ID number for the user to confirm or
 * edit. Submit wraps both values with update_type 2 into JSON and passes it to verifyRealName,
 * which posts it with the account, uid and token from AccountConstants. A true status reports a
 * Bundle to resultListener under requestCode and closes the dialog, while a false status or a
 * network failure shows a message in tipDialog. Edit swaps this dialog for a RealNameInputDialog
 * prefilled with the same values and given the same requestCode, requester, resultListener and
 * sdkInfo, so the two dialogs can hand the user back and forth.
 */
package com.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pay.dialog.ui.FullscreenDialog;
import com.pay.dialog.ui.MessageDialog;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.StatusCallback;
import com.lanvadex.net.RequestCallback;
import com.lanvadex.net.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RealNameConfirmDialog extends FullscreenDialog {

    private Context context;
    private View rootView;
    StatusCallback resultListener;
    /**
     * Passed back unchanged as the first argument of resultListener.onResult, and handed on to
     * RealNameInputDialog on edit.
     */
    private int requestCode;
    /**
     * Not used for the verification request itself; it is only passed on to RealNameInputDialog
     * when the user edits.
     */
    ServerRequest requester;
    ActionCallback sdkInfo;
    private RealNameInputDialog inputDialog;

    private String realName,idCard;
    TextView nameView,idView;
    /**
     * Created on first use and reused for every error; while it is already showing, a new error
     * message is not displayed.
     */
    private MessageDialog tipDialog;
    Button editButton,submitButton;


    public RealNameConfirmDialog(Context context, int requestCode, ServerRequest requester, StatusCallback resultListener, ActionCallback sdkInfo, String realName, String idCard) {
        super(context);
        this.context = context;
        this.realName = realName;
        this.idCard = idCard;
        this.requestCode = requestCode;
        this.requester = requester;
        this.sdkInfo = sdkInfo;
        this.resultListener = resultListener;
    }

    /**
     * params is the JSON text built by the submit button. Builds its own ServerRequest from
     * context instead of using requester, and gets its outcome only through the callbacks below.
     */
    public void verifyRealName(String params){

        ServerRequest request = new ServerRequest(context);
        request.realNameAuth(AccountConstants.account, AccountConstants.uid, AccountConstants.token, params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optBoolean gives false when status is missing or not readable as a boolean,
                    // so such a reply takes the rejection path and its info text is shown.
                    boolean status = json.optBoolean("status");
                    if (status) {

                        // info must parse as JSON text; if it does not, the JSONException below is
                        // only printed, nothing is reported and the dialog stays open.
                        JSONObject infoJson = new JSONObject(json.optString("info"));
                        // The bundle's is_adult is true when the server returns "0", a minor
                        boolean isMinor = "0".equals(infoJson.optString("is_adult"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_adult",isMinor);
                        resultListener.onResult(requestCode,bundle);
                        RealNameConfirmDialog.this.dismiss();
                    } else {
                        if (tipDialog == null) {
                            tipDialog = new MessageDialog(context);
                        }
                        if(tipDialog!=null&&!tipDialog.isShowing()){
                            tipDialog.show();
                            tipDialog.setActionText(json.optString("info"));
                        }                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String errMsg) {
                // Any transport failure shows a fixed error text instead of a server message.
                if (tipDialog == null) {
                    tipDialog = new MessageDialog(context);
                }
                if(tipDialog!=null&&!tipDialog.isShowing()){
                    tipDialog.show();
                    tipDialog.setActionText("网络错误");
                }            }

        },true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are looked up by name through ResourceUtil in the host
        // package, so resources with these exact names must exist.
        getContext().setTheme(ResourceUtil.getResourceId(
                "zs_style_dialog", "style", context.getPackageName(), context));
        rootView = View.inflate(
                context,
                ResourceUtil
                        .getResourceId("tg_landport_real_name_verify_layout",
                                "layout", context.getPackageName(), context),
                null);
        setContentView(rootView);

        // Back presses and outside touches do not close the dialog, which leaves edit and an
        // accepted submit as the ways out in this class.
        setCancelable(false);
        nameView = (TextView) findViewById(ResourceUtil
                .getResourceId("edit_realname_confirm_name", "id", context
                        .getPackageName(), context));
        idView = (TextView) findViewById(ResourceUtil
                .getResourceId("edit_realname_confirm_NUM", "id", context
                        .getPackageName(), context));
        // The shown values are the constructor values that submit also sends, so what the user
        // confirms is what is posted.
        nameView.setText(realName);
        idView.setText(idCard);
        editButton = (Button) findViewById(ResourceUtil
                .getResourceId("edit_realname_confirm_btn_edit", "id", context
                        .getPackageName(), context));
        submitButton = (Button) findViewById(ResourceUtil
                .getResourceId("edit_realname_confirm_btn_submit", "id", context
                        .getPackageName(), context));


        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current name and ID so the input form opens prefilled; this dialog is
                // dismissed before the new one is shown, so only one is on screen.
                inputDialog = new RealNameInputDialog(context,requestCode,requester,resultListener, sdkInfo,realName,idCard);


                if (inputDialog != null && !inputDialog.isShowing()) {
                    RealNameConfirmDialog.this.dismiss();

                    inputDialog.show();
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject paramsJsonObj = new JSONObject();

                try {
                    paramsJsonObj.put("update_type", 2);
                    paramsJsonObj.put("real_name", realName);
                    paramsJsonObj.put("id_card", idCard);

                    verifyRealName(paramsJsonObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

}

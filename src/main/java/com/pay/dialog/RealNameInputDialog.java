/*
 * Full-screen form where the user enters a real name and ID number, prefilled with any values
 * passed in, as when the confirm dialog's edit button reopens it. onCreate sets the content view
 * and then calls initViews, which finds the fields by id and so needs that layout in place first.
 * Submit requires both fields to be filled, then validates the trimmed ID with
 * ValidationUtil.validateIdCard. Only when both checks pass does it replace itself with a
 * RealNameConfirmDialog that carries the same requestCode, requester, resultListener and sdkInfo.
 */
package com.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pay.dialog.ui.FullscreenDialog;
import com.pay.dialog.ui.MessageDialog;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.ValidationUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.StatusCallback;
import com.lanvadex.net.ServerRequest;

@SuppressLint("NewApi")
public class RealNameInputDialog extends FullscreenDialog {
    private Context context;
    private int requestCode;
    StatusCallback resultListener;
    private String presetName,presetId;
    ServerRequest requester;
    ActionCallback sdkInfo;
    /**
     * Created lazily and reused for both the missing-field and the invalid-ID messages; it is made
     * non-cancelable each time it is shown.
     */
    private MessageDialog tipDialog;
    private RealNameConfirmDialog verifyDialog;
    private View rootView;



    EditText realNameInput,idNumberInput;
    Button submitButton;

    public RealNameInputDialog(Context context, int requestCode, ServerRequest requester, StatusCallback resultListener, ActionCallback sdkInfo, String realName, String idCard) {
        super(context);
        this.context = context;
        this.resultListener = resultListener;
        this.requestCode = requestCode;
        this.requester = requester;
        this.sdkInfo = sdkInfo;
        this.presetName = realName;
        this.presetId = idCard;
    }

    public void initViews(){
        realNameInput = (EditText) findViewById(ResourceUtil
                .getResourceId("edit_realName", "id", context.getPackageName(), context));
        idNumberInput = (EditText) findViewById(ResourceUtil
                .getResourceId("edit_indentifyNum", "id", context.getPackageName(), context));
        submitButton = (Button) findViewById(ResourceUtil
                .getResourceId("edit_realname_btn_submit", "id", context.getPackageName(), context));

        // A null or empty preset becomes an empty field; for example, presetName null gives "".
        realNameInput.setText("".equals(presetName)||TextUtils.isEmpty(presetName)?"":presetName);
        idNumberInput.setText("".equals(presetId)||TextUtils.isEmpty(presetId)?"":presetId);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on raw, untrimmed text, so a field holding only spaces counts as
                // filled here.
                if (TextUtils.isEmpty(realNameInput.getText().toString())
                        || "".equals(realNameInput.getText().toString())
                        || "".equals(idNumberInput.getText().toString())
                        || TextUtils.isEmpty(idNumberInput.getText().toString())) {

                    if (tipDialog == null) {
                        tipDialog = new MessageDialog(context);
                    }
                    if (tipDialog!=null && !tipDialog.isShowing()) {
                        tipDialog.show();
                        tipDialog.setActionText("请将信息填写完整！");
                        tipDialog.setCancelable(false);
                        return;
                    }
                }
                // validateIdCard signals success with the empty string; any other result is shown
                // as the message and the form stays open.
                String  error = ValidationUtil.validateIdCard(idNumberInput.getText()
                        .toString().trim());
                if(!"".equals(error)){
                    if (tipDialog == null) {
                        tipDialog = new MessageDialog(context);
                    }
                    if (tipDialog!=null && !tipDialog.isShowing()) {
                        tipDialog.show();
                        tipDialog.setActionText(error);
                        tipDialog.setCancelable(false);
                    }
                    return;
                }
                // The confirm dialog gets the untrimmed name and the trimmed ID that was
                // validated.
                verifyDialog = new RealNameConfirmDialog(context, requestCode, requester, resultListener, sdkInfo,realNameInput.getText().toString(),idNumberInput.getText().toString().trim());
                if (verifyDialog != null && !verifyDialog.isShowing()) {
                    // This dialog is dismissed before the confirm dialog is shown, so only one of
                    // the two is on screen.
                    RealNameInputDialog.this.dismiss();

                    verifyDialog.show();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getResourceId(
                "zs_style_dialog", "style", context.getPackageName(), context));
        rootView = View.inflate(
                context,
                ResourceUtil.getResourceId("tg_landport_real_name_layout",
                        "layout", context.getPackageName(), context),
                null);
        setContentView(rootView);
        // The form cannot be closed with back or an outside touch; moving on to the confirm dialog
        // is the exit in this class.
        setCancelable(false);

        initViews();
    }
}

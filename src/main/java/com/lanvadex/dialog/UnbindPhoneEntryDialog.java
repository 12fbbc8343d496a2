/*
 * Shows the currently bound phone number and lets the user start unbinding it after a confirmation
 * prompt. onCreate inflates the layout and sizes the window, then initViews fills in the phone,
 * wires the back icon to a new UserCenterDialog and wires the submit button to a lazily built
 * ChoiceDialog. A result code of 2 from that ChoiceDialog opens UnbindPhoneDialog with the same
 * config, callbacks and phone. The back key also returns to the user center.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.pay.dialog.view.common.ChoiceDialog;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.BaseDialog;

public class UnbindPhoneEntryDialog extends BaseDialog<ResultCallback, BasePresenter<ResultCallback>> implements ResultCallback{

    private Context context;
    private View rootView;

    private TextView phoneText, submitButton;

    private ImageView backButton;

    private ServerRequest config;
    private DialogCallback callback;
    private ActionCallback account;
    /**
     * The constructor replaces this default; the value is shown as-is in phoneText and passed
     * unchanged to UnbindPhoneDialog.
     */
    private String phone = "";
    AccountPresenter accountPresenter;

    /**
     * Built on the first submit tap and reused for later taps, so its listener always captures the
     * same phone and callbacks.
     */
    private ChoiceDialog confirmDialog;
    public UnbindPhoneEntryDialog(
            Context context, ServerRequest config, DialogCallback callback, ActionCallback account, String phone ) {
        super(context);
        this.context =context;
        this.config = config;
        this.callback = callback;
        this.account = account;
        this.phone = phone;
    }
    @Override
    protected BasePresenter<ResultCallback> createPresenter() {
        // Also keeps the presenter in accountPresenter so it stays reachable as an AccountPresenter.
        return accountPresenter=new AccountPresenter(this);
    }

    @Override
    public void onSuccess(int request,Bundle data) {

    }

    @Override
    public void onFailure(int request, String err) {

    }

    @Override
    public void onPasswordChanged(Bundle userinfo) {

    }

    @Override
    public void onAccountInfo(Bundle userinfo) {

    }

    @Override
    public void onPhoneUnbound(Bundle userinfo) {

    }

    @Override
    public void onFormalRegistered(Bundle resultmap) {

    }

    @Override
    public void onPhoneBound(Bundle result) {

    }

    /**
     * Must run after setContentView, since every view is looked up by resource name among the host
     * package's ids.
     */
    public void initViews() {
        phoneText = (TextView) findViewById(ResourceUtil.getResourceId("delete_band_tv_phone", "id", context.getPackageName(),context));
        phoneText.setText(phone);

        backButton = (ImageView) findViewById(ResourceUtil.getResourceId("delete_band_img_return", "id", context.getPackageName(),context));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //打开用户中心
                UserCenterDialog dialog = new UserCenterDialog(context, config, callback, account);
                SdkManager.getInstance().showDialog(dialog);
            }
        });

        submitButton = (TextView) findViewById(ResourceUtil.getResourceId("delete_band_btn_code_submit", "id", context.getPackageName(),context));
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //跳转到确认解绑提示页
                if(confirmDialog == null){
                    confirmDialog = new ChoiceDialog(context,new DialogResultListener() {

                        @Override
                        public void onResult(int code, Bundle result){
                            // Only code 2 continues to the unbind step; any other result leaves
                            // this dialog as it is.
                            if(code == 2){
                                UnbindPhoneDialog dialog = new UnbindPhoneDialog(context, config, callback, account,phone);
                                SdkManager.getInstance().showDialog(dialog);
                            }
                        }
                    },"解除手机绑定将完全使您的星云通行证失去安全保护","取消","确定");
                }

                // The isShowing check stops repeated taps from showing the same confirmation
                // twice; confirmDialog has always been assigned by the block above at this point.
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
        });
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style",context.getPackageName(),context));
        rootView = View.inflate(context,ResourceUtil.getResourceId("tg_landport_ever_band_phone", "layout", context.getPackageName(),context), null);
        getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style",context.getPackageName(),context));
        setContentView(rootView);

        Window  dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Full height, content width and left gravity dock the dialog along the left edge, and an
        // outside touch cancels it.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        initViews();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back opens the user center without checking isShowing and is consumed on the first
        // press; repeat events with a count above zero fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            //打开用户中心
            UserCenterDialog dialog = new UserCenterDialog(context, config, callback, account);
            SdkManager.getInstance().showDialog(dialog);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

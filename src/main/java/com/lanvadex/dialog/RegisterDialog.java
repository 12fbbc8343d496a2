/*
 * Shows the formal account registration form, checks the username, password and confirmation on
 * the device, then calls AccountPresenter.registerFormal with the current account from
 * AccountConstants. Results come back through the ResultCallback methods, and only onFailure and
 * onFormalRegistered act. onFailure shows the message in an ActionDialog. onFormalRegistered
 * closes the form, replaces the saved entry of the old account with the new username and encoded
 * password, and opens UserCenterDialog. The back arrow and back key also lead to the user center.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pay.dialog.BaseDialog;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.ui.ActionDialog;
import com.lanvadex.means.AccountStore;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.AccountInfo;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.ServerRequest;

public class RegisterDialog extends BaseDialog<ResultCallback,BasePresenter<ResultCallback>> implements ResultCallback{

    private EditText usernameEdit, passwordEdit, confirmPasswordEdit;
    private Button submitButton;
    private TextView errorText;
    private ImageView backButton;
    private CheckBox showPasswordCheck, showConfirmCheck;
    
    /**
     * Both are captured only when submit passes every check, for later use in onFormalRegistered;
     * password stays raw here and is encoded when saved.
     */
    private String username = "", password;
    /**
     * Shows server failure messages; while it is showing, the submit checks do not stop
     * submission.
     */
    private ActionDialog loadingDialog;

    private Context context;
    private DialogCallback listener;
    private ActionCallback callback;
    private ServerRequest httpClient;
    private View rootView;
    AccountPresenter presenter;

    @Override
    protected BasePresenter<ResultCallback> createPresenter() {
        // Kept in a field because the submit handler calls registerFormal on this AccountPresenter
        // directly; it must be created before the first submit.
        presenter=new AccountPresenter(this);
        return presenter;
    }

    public RegisterDialog(Context context, ServerRequest httpClient, DialogCallback listener, ActionCallback callback) {
        super(context);
        this.context = context;
        this.httpClient = httpClient;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * on success
     */
    @Override
    public void onSuccess(int code, Bundle bundle) {
    	
    }

    /**
     * on failure
     */
    @Override
    public void onFailure(int code, String message) {
    	 // Created lazily; it becomes non-cancelable only after it is shown, and a message that
    	 // arrives while it is visible is not shown.
    	 if (loadingDialog == null) {
             loadingDialog = new ActionDialog(context);
         }

         if (loadingDialog != null && !loadingDialog.isShowing()) {
             loadingDialog.show();
             loadingDialog.setActionText(message);
             loadingDialog.setCancelable(false);
         }
    }

    /**
     * on formal registered
     */
    @Override
    public void onFormalRegistered(Bundle userInfo) {

        // 关闭框架
        dismiss();

        // Walks backwards so removing an entry does not skip the next one.
        // AccountConstants.account still holds the pre-registration account here. For example [a,
        // guest, b] with account guest becomes [a, b] and then gets the new entry. A null or empty
        // list is replaced by a new list.
        List<AccountInfo> list =AccountStore.loadAccounts(context);
        if (list != null && list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--)
            {
                if (AccountConstants.account.equals(list.get(i).getUserName())) {
                    list.remove(i);
                }
            }
        } else {
            list = new ArrayList<AccountInfo>();
        }
        // Must come after the removal loop, which matches on the old account name.
        AccountConstants.account = username;

        AccountInfo account = new AccountInfo();
        account.setUserName(username);
        // The stored password goes through ResourceUtil.encode, the same as the one sent at
        // registration. The login time is epoch milliseconds as a string, and auto login is off
        // for the new entry.
        account.setPassword(ResourceUtil.encode(password));
        account.setLoginTime(new Date().getTime() + "");
        account.setAutoLogin(false);
       
        list.add(account);
        // The whole list is written back, so removals and the new entry are saved together.
        AccountStore.saveAccounts(context, list);

        // 返回用户中心
        UserCenterDialog userCenterDialog = new UserCenterDialog(context, httpClient, listener, callback);
        SdkManager.getInstance().showDialog(userCenterDialog);
        
    }

    /**
     * on phone bound
     */
    @Override
    public void onPhoneBound(Bundle bundle) {

    }
    
    /**
     * on password changed
     */
    @Override
    public void onPasswordChanged(Bundle bundle) {

    }

    /**
     * on account info
     */
    @Override
    public void onAccountInfo(Bundle userInfo) {
    }

    /**
     * on phone unbound
     */
    @Override
    public void onPhoneUnbound(Bundle bundle) {

    }
    
    
    /**
     * Called from onCreate after setContentView, since findViewById finds nothing before the
     * content is set.
     */
    public void initViews() {
        errorText = (TextView) findViewById(ResourceUtil.getResourceId("regist_tg_account_action_text", "id", context.getPackageName(), context));
        backButton = (ImageView) findViewById(ResourceUtil.getResourceId("regist_tg_account_img_phone_return", "id", context.getPackageName(), context));
        usernameEdit = (EditText) findViewById(ResourceUtil.getResourceId("regist_tg_account_edit_userName", "id", context.getPackageName(), context));
        passwordEdit = (EditText) findViewById(ResourceUtil.getResourceId("regist_tg_account_edit_pws", "id", context.getPackageName(), context));
        confirmPasswordEdit = (EditText) findViewById(ResourceUtil.getResourceId("regist_tg_account_edit_confirm_pws", "id", context.getPackageName(), context));
        submitButton = (Button) findViewById(ResourceUtil.getResourceId("regist_tg_account_btn_submit", "id", context.getPackageName(), context));

        showPasswordCheck = (CheckBox) findViewById(ResourceUtil.getResourceId("register_tg_account_new", "id", context.getPackageName(), context));
        showConfirmCheck = (CheckBox) findViewById(ResourceUtil.getResourceId("register_tg_account_confirm", "id", context.getPackageName(), context));
        // Checked shows the password as plain text, and unchecked masks it again; the confirmation
        // box has its own toggle below.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        showConfirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                	confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing any of the three fields hides the last validation message.
                errorText.setVisibility(View.GONE);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.GONE);
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.GONE);
            }
        });

        // Does not call dismiss itself; it hands the user center to SdkManager.showDialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterDialog userCenterDialog = new UserCenterDialog(context, httpClient, listener, callback);
                SdkManager.getInstance().showDialog(userCenterDialog);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this line loadingDialog is never null, so each later guard only tests
                // whether it is showing.
                if (loadingDialog == null) {
                    loadingDialog = new ActionDialog(context);
                }
                // Accepts 6 to 16 characters, for example "abc" (3) or a 17-character name is
                // rejected. Each check returns only when loadingDialog is not showing; otherwise
                // control falls through to the next check.
                if (usernameEdit.length() < 6 || usernameEdit.getText().toString().length() > 16) {

                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("用户名需在6位到16位之间！");
                        return;
                    }
                }

                // matches() needs the whole name to be digits, so "123456" is rejected and the
                // field cleared, while "abc123" passes.
                Pattern digitsPattern = Pattern.compile("[0-9]+");
                String name = usernameEdit.getText().toString();
                Matcher matcher = digitsPattern.matcher(name);
                if (matcher.matches()) {

                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("用户名不能为纯数字");
                        usernameEdit.setText("");
                        return;
                    }
                }

                // Same 6 to 16 range as the username, measured on the raw text.
                if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 16) {

                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("密码长度为6到16位之间");
                        return;
                    }
                }

                // On a mismatch both password fields are cleared, so the user must type both
                // again.
                if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                    	passwordEdit.setText(""); // 清空密码框
                    	confirmPasswordEdit.setText(""); // 清空再次输入密码框
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("两次密码不一致");
                        return;
                    }
                }
                // 调用注册接口
                username = usernameEdit.getText().toString(); // 注册时使用username用于保存
                password = passwordEdit.getText().toString(); // 同上
                String passwordAgain = confirmPasswordEdit.getText().toString(); // 存储再次输入的密码
                // 提交到服务器进行验证
                presenter.registerFormal(httpClient, AccountConstants.account, username, ResourceUtil.encode(password), ResourceUtil.encode(passwordAgain),true);
            }
        });
    }


    /**
     * The theme is set before inflating, the window is sized full height, content width and left
     * aligned, and initViews runs last, once the content view is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style", context.getPackageName(), context));
        rootView = android.view.View.inflate(context, ResourceUtil.getResourceId("tg_landport_register_tg_account", "layout", context.getPackageName(), context), null);
        getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style", context.getPackageName(), context));// 设置窗口弹出动画
        setContentView(rootView);

        // 主要就是在绘制的时候修改一些参数，以达到自定义dialog大小的效果
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT;
        dialogWindow.setAttributes(lp);// 最后把属性设置给窗口
        setCanceledOnTouchOutside(true);
        initViews();
    }
    
    /**
     * Reacts only to the first back event, with repeat count 0. Returning true consumes it, so the
     * default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 当点击的是返回键的时候
    	if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
    		UserCenterDialog userCenterDialog = new UserCenterDialog(context, httpClient, listener, callback);
    		SdkManager.getInstance().showDialog(userCenterDialog);
    		// 返回用户中心并消费返回键
    		return true;
    	}
    	// Keys other than back go to the default handling.
    	return super.onKeyDown(keyCode, event);
    }
    
    
}

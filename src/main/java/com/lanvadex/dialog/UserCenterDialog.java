/*
 * Shows the left-docked account panel. show() marks the dialog open, switches to the loading page
 * and asks the AccountPresenter to fetch details for the account, uid and token held in
 * AccountConstants. This class is the presenter's ResultCallback: onAccountInfo keeps the bundle
 * in userInfo and shows the regular page or the temporary-account page, and onFailure shows the
 * failure page with its retry button. The click handlers read userInfo and open follow-up dialogs
 * through SdkManager.showDialog, passing on the same appInfo, listener and config. The static
 * showing flag is true from show until dismiss.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.AccountConstants;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.msdk.api.callback.DialogResultListener;
import com.lanvadex.msdk.api.sdk.BaseSdk;
import com.lanvadex.means.AccountStore;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.BaseDialog;
import com.pay.dialog.ui.ActionDialog;
import com.pay.dialog.ui.MessageDialog;
import com.pay.dialog.view.common.ChoiceDialog;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "用户中心" 的Dialog
 *
 */
public class UserCenterDialog extends BaseDialog<ResultCallback, BasePresenter<ResultCallback>>
        implements ResultCallback {

    private View contentView;
    /**
     * Page containers switched by setPageState. tempAccountLayout is a fourth page, used for
     * temporary-account logins.
     */
    private FrameLayout successLayout;
    private FrameLayout failLayout;
    private Button failButton;
    private FrameLayout loadingLayout;

    /**
     * Constructor context, used for all resource lookups, inflation and child dialogs.
     */
    private Context context;

    private FrameLayout tempAccountLayout;
    private TextView userNameText;
    private TextView bindText;
    private TextView verifyText;
    private TextView exitText;
    private TextView tempAccountExitText;
    private TextView tempAccountUserNameText;
    private TextView activityEnterText;
    private TextView tempAccountEnterText;
    private LinearLayout bindingPhoneLayout;
    private LinearLayout registerTanguLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout realNameLayout;
    /**
     * Built lazily by whichever exit text is clicked first, then reused by both. Its result
     * listener, and so the order of dismiss and logout, comes from that first click.
     */
    private ChoiceDialog logoutDialog;
    // 用于记录获取这想成功的信息
    private Bundle userInfo;

    /**
     * Error dialog kept and reused by onFailure, so that repeated failures do not open stacked
     * copies.
     */
    private ActionDialog messageDialog;
    /**
     * These three are handed unchanged to every dialog opened from this panel.
     */
    private ServerRequest appInfo;
    private DialogCallback listener;
    private ActionCallback config;

    /**
     * Activity news badge for the regular page; tempAccountNewsImage is its twin on the temporary
     * page. Both are set from BaseSdk.showActivityRedDot in onAccountInfo and hidden when the
     * matching activity entry is clicked.
     */
    private ImageView newsImage;
    private LinearLayout registerAgreementLayout;
    private LinearLayout tempRegisterAgreementLayout;

    private ImageView tempAccountNewsImage;

    //此页面是否已经打开
    public static boolean showing = false;

    /**
     * Only stores the collaborators. Views are built in onCreate, and the first fetch happens in
     * show().
     */
    public UserCenterDialog(Context context, ServerRequest appInfo, DialogCallback listener, ActionCallback config) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
        this.listener = listener;
        this.config = config;
    }

    /**
     * Codes: 1 is the regular account page, 2 failure, 3 loading and 4 the temporary-account page.
     * These differ from CustomerServiceDialog, where 2 is success and 3 is failure.
     */
    public void setPageState(int currentPage) {

        // 根据不同的页面状态显示不同的数据
        switch (currentPage) {

            // 加载成功
            case 1:

                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                break;

            // 加载失败
            case 2:
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                break;

            // 加载中
            case 3:

                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                break;

            //仅临时账号登录成功
            case 4:
                // Only this case shows tempAccountLayout, so it also hides the other three to keep
                // a single page visible.
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                tempAccountLayout.setVisibility(View.VISIBLE);

                break;

            // Unknown codes return before the step below, so no layout changes at all.
            default:
                return;
        }

        // Cases 1 to 3 reach here and hide the temporary page, which their own case blocks leave
        // alone. Example: going from 4 to 3 shows loading and then hides the temporary page.
        if (currentPage != 4) {
            tempAccountLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Set only in createPresenter. show() and the retry button call it, so they depend on that
     * method having run first.
     */
    AccountPresenter presenter;

    @Override
    protected BasePresenter<ResultCallback> createPresenter() {
        // Passes this dialog as the ResultCallback, which is how onAccountInfo and onFailure reach
        // it.
        presenter = new AccountPresenter(this);
        return presenter;
    }

    /**
     * This callback and the next four do nothing here, so results from the binding, password and
     * registration flows do not refresh this panel through them.
     */
    @Override
    public void onSuccess(int method, Bundle bundle) {
    }


    @Override
    public void onPasswordChanged(Bundle bundle) {
    }

    @Override
    public void onPhoneBound(Bundle bundle) {
    }


    @Override
    public void onFormalRegistered(Bundle bundle) {
    }


    @Override
    public void onPhoneUnbound(Bundle bundle) {


    }

    @Override
    public void onFailure(int method, String errorMessage) {
        // Only method code 2 is handled; failures with any other code leave the page unchanged.
        // Code 2 moves to the failure page, whose button retries the fetch.
        if (method == 2) {

            setPageState(2);
            if (messageDialog == null) {
                messageDialog = new ActionDialog(context);
            }

            // The isShowing check keeps a second failure from calling show again while the first
            // message is still open.
            if (messageDialog != null && !messageDialog.isShowing()) {
                messageDialog.show();
                messageDialog.setActionText(errorMessage);
                // Set after show, so the message cannot be cancelled with back or an outside tap.
                messageDialog.setCancelable(false);
            }

        }
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss so the flag already reads false while dismissal runs;
        // show() sets it back to true.
        UserCenterDialog.showing = false;
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window setup matches CustomerServiceDialog: a full-height, content-width panel docked
        // left, closed by touches outside it.
        super.onCreate(savedInstanceState);


        getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style",
                context.getPackageName(), context));

        contentView = View.inflate(context, ResourceUtil.getResourceId("tg_landport_float_window_usercenter", "layout",
                context.getPackageName(), context),
                null);

        // Must come before initViews, because every findViewById there searches this content.
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        this.getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation",
                "style", context.getPackageName(), context));

        // Called last, once the content view is in place.
        initViews();
    }

    /**
     * 初始化全部View
     */
    public void initViews() {

        // 成功
        successLayout = (FrameLayout) this.findViewById(ResourceUtil.getResourceId("usercenter_success",
                "id", context.getPackageName(), context));
        // 失败
        failLayout = (FrameLayout) this.findViewById(ResourceUtil.getResourceId("usercenter_fail",
                "id", context.getPackageName(), context));
        // 加载中
        loadingLayout = (FrameLayout) this.findViewById(ResourceUtil.getResourceId("usercenter_Loading",
                "id", context.getPackageName(), context));

        // 只使用临时账号
        tempAccountLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("usercenter_temp_account",
                "id", context.getPackageName(), context));

        // 用户名
        userNameText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_userName",
                "id", context.getPackageName(), context));
        // 是否绑定
        bindText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_wether_band",
                "id", context.getPackageName(), context));
        // 是否实名认证
        verifyText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_wether_verify",
                "id", context.getPackageName(), context));
        // 退出登录
        exitText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_exit",
                "id", context.getPackageName(), context));

        // 临时账号退出
        tempAccountExitText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_temp_account_exit",
                "id", context.getPackageName(), context));

        // 临时账号用户名
        tempAccountUserNameText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_txt_temp_account_userName",
                "id", context.getPackageName(), context));

        // 活动
        activityEnterText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_activity_action_enter",
                "id", context.getPackageName(), context));
        // 临时账号  活动
        tempAccountEnterText = (TextView) this.findViewById(ResourceUtil.getResourceId("center_temp_account_action_enter",
                "id", context.getPackageName(), context));
        // 网络错误加载失败 的再次加载按钮
        failButton = (Button) this.findViewById(ResourceUtil.getResourceId("center_getinfo_fail_btn",
                "id", context.getPackageName(), context));

        //活动提示
        tempAccountNewsImage = (ImageView) this.findViewById(ResourceUtil.getResourceId("center_temp_account_action_news_img",
                "id", context.getPackageName(), context));
        newsImage = (ImageView) this.findViewById(ResourceUtil.getResourceId("center_action_news_img",
                "id", context.getPackageName(), context));

        // 点击退出登录
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Created once; later clicks show the same instance again.
                if (logoutDialog == null) {

                    logoutDialog = new ChoiceDialog(context, new DialogResultListener() {
                        @Override
                        public void onResult(int method, Bundle bundle) {

                            // Result code 2 closes this panel and then logs out through
                            // SdkManager; other codes do nothing.
                            switch (method) {

                                // 退出登录
                                case 2:

                                    // 关闭自己
                                    UserCenterDialog.this.dismiss();
                                    // 登出
                                    SdkManager.getInstance().logout(context);
                                    break;
                            }
                        }
                    }, "确认注销当前账号？", "取消", "确定");
                }

                logoutDialog.setCancelable(false);
                logoutDialog.show();
            }
        });
        // 临时账号登录  退出登录事件
        tempAccountExitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutDialog == null) {
                    // If this button builds the shared dialog first, the order becomes logout and
                    // then dismiss, the reverse of the regular exit.
                    logoutDialog = new ChoiceDialog(context, new DialogResultListener() {

                        @Override
                        public void onResult(int method, Bundle bundle) {

                            switch (method) {
                                case 2:

                                    // 登出
                                    SdkManager.getInstance().logout(context);
                                    UserCenterDialog.this.dismiss();
                                    break;

                            }

                        }
                    }, "确认注销当前账号？", "取消", "确定");
                }
                logoutDialog.setCancelable(false);
                logoutDialog.show();
            }
        });
        // 进入绑定页面
        bindingPhoneLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_binding_phone_liner",
                "id", context.getPackageName(), context));

        // 绑定手机
        bindingPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 此处是如果网络有问题的处理
                if (userInfo == null) {
                    // userInfo stays null until onAccountInfo runs, so before a successful fetch
                    // this click does nothing.
                    return;
                }

                String phoneNum = userInfo.getString("phone");
                BaseDialog bindPhoneDialog;

                // A phone value that is null, empty or the text null counts as unbound and opens
                // BindPhoneDialog. Any other value opens UnbindPhoneEntryDialog with that number.
                // Example: the text null leads to BindPhoneDialog.
                bindPhoneDialog = "".equals(phoneNum) || "null".equals(phoneNum) || TextUtils.isEmpty(phoneNum) ?
                        new BindPhoneDialog(context, appInfo, listener, config)
                        : new UnbindPhoneEntryDialog(context, appInfo, listener, config, phoneNum);

                SdkManager.getInstance().showDialog(bindPhoneDialog);

            }
        });
        // 点击注册tangu账号
        registerTanguLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_register_tangu_liner",
                "id", context.getPackageName(), context));
        // 设置监听
        registerTanguLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new registration dialog on every click, without reading userInfo.
                RegisterDialog registerDialog = new RegisterDialog(context, appInfo, listener, config);
                SdkManager.getInstance().showDialog(registerDialog);
            }
        });
        // 点击再次加载
        // 失败后再次加载
        this.failButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike show(), the retry does not switch to the loading page first, so the
                // failure page stays until the presenter reports back.
                presenter.fetchAccountInfo(appInfo, AccountConstants.account, AccountConstants.uid, AccountConstants.token, "");

            }
        });
        // 进入 修改密码 页面
        changePasswordLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_change_pws_liner",
                "id", context.getPackageName(), context));
        // 修改密码
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creates a fresh password dialog on each click.
                PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(
                        context, appInfo, listener, config);
                SdkManager.getInstance().showDialog(passwordChangeDialog);
            }
        });

        // 实名认证
        realNameLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_verification_real_name",
                "id", context.getPackageName(), context));
        // 点击进入实名认证
        realNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RealNameDialog realNameDialog;

                // A realname of empty text or the text null opens RealNameDialog in mode 1 with
                // blank fields. Any other value opens mode 2 with the stored name and card number.
                if (userInfo.getString("realname").equals("") || userInfo.getString("realname").equals("null"))// 未实名认证
                {

                    realNameDialog = new RealNameDialog(context, 1, appInfo, listener, config,
                            "", "");

                } else {
                    // 已验证身份证

                    realNameDialog = new RealNameDialog(context, 2, appInfo, listener, config,
                            userInfo.getString("realname"), userInfo.getString("cardnum"));
                }

                SdkManager.getInstance().showDialog(realNameDialog);
            }
        });


        // 活动页面
        activityEnterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge is hidden on every click, whether or not a notice record exists.
                newsImage.setVisibility(View.GONE);

                // Notice records are stored per uid. A non-empty record clears the global red-dot
                // flag and is saved again with its holid and false, so later onAccountInfo calls
                // hide the badge.
                String noticeRecord = AccountStore.getNoticeRecord(context, AccountConstants.uid);

                if (noticeRecord != null && !"".equals(noticeRecord)) {

                    BaseSdk.showActivityRedDot = false;
                    try {
                        JSONObject jsonMessage = new JSONObject(noticeRecord);
                        AccountStore.saveNoticeRecord(context, AccountConstants.uid, jsonMessage.optString("holid"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A non-empty BaseSdk.activityUrl is opened in a web view. Otherwise a "not open
                // yet" message is shown.
                if (BaseSdk.activityUrl != null && !"".equals(BaseSdk.activityUrl)) {
                    WebViewDialog webViewDialog = new WebViewDialog(
                            context, BaseSdk.activityUrl);
                    SdkManager.getInstance().showDialog(webViewDialog);

                } else {
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.show();
                    dialog.setActionText("暂未开放");
                }
            }
        });
        // 临时账号登录 活动页面
        tempAccountEnterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tempAccountNewsImage.setVisibility(View.GONE);
                // Same flow as the regular activity entry, applied to the badge on the temporary
                // page; the record is also printed to standard output.
                String noticeRecord = AccountStore.getNoticeRecord(context, AccountConstants.uid);

                System.out.println("isSHowStringisSHowString  " + noticeRecord);

                if (noticeRecord != null && !"".equals(noticeRecord)) {

                    BaseSdk.showActivityRedDot = false;
                    try {
                        JSONObject jsonMessage = new JSONObject(noticeRecord);
                        AccountStore.saveNoticeRecord(context, AccountConstants.uid, jsonMessage.optString("holid"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (BaseSdk.activityUrl != null && !"".equals(BaseSdk.activityUrl)) {

                    WebViewDialog webViewDialog = new WebViewDialog(
                            context, BaseSdk.activityUrl);
                    SdkManager.getInstance().showDialog(webViewDialog);

                } else {
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.show();
                    dialog.setActionText("暂未开放");
                }
            }
        });


        //注册协议
        registerAgreementLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_register_agreement_liner",
                "id", context.getPackageName(), context));
        registerAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement entries open the same dialog: one from the regular page and one
                // from the temporary page.
                RegisterAgreementDialog registerAgreementDialog = new RegisterAgreementDialog(context, appInfo, listener, config);
                SdkManager.getInstance().showDialog(registerAgreementDialog);
            }
        });

        //注册协议（临时账号登录）
        tempRegisterAgreementLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId("center_temp_register_agreement_liner",
                "id", context.getPackageName(), context));
        tempRegisterAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAgreementDialog registerAgreementDialog = new RegisterAgreementDialog(context, appInfo, listener, config);
                SdkManager.getInstance().showDialog(registerAgreementDialog);
            }
        });
    }


    @Override
    public void onAccountInfo(Bundle bundle) {
        // 获取数据成功 显示成功页面
        userInfo = bundle;

        // Values are null when a key is missing; the checks below treat null, empty and the text
        // null alike as absent.
        String state = bundle.getString("state");
        String account = bundle.getString("account");
        String phone = bundle.getString("phone");
        String cardnum = bundle.getString("cardnum");

        String noticeRecord = AccountStore.getNoticeRecord(context, AccountConstants.uid);

        if (noticeRecord != null && !"".equals(noticeRecord)) {

        }

        // State 1 fills the regular page and state 2 the temporary page. Any other value stores
        // userInfo but leaves the page as it was, which after show() is the loading page.
        if ("1".equals(state)) {// 帐号登录

            userNameText.setText(account);
            // Example: a phone of the text null gives the unbound label, and an empty cardnum
            // gives the unverified label; any other value counts as bound or verified.
            bindText.setText((phone == null || "".equals(phone) || "null".equals(phone) || TextUtils.isEmpty(phone)) ? "未绑定" : "已绑定");
            verifyText.setText((cardnum == null || "".equals(cardnum) || "null".equals(cardnum) || TextUtils.isEmpty(cardnum)) ? "未认证" : "已认证");

            // BaseSdk.showActivityRedDot decides whether the activity news badge shows. The activity
            // click handlers clear that flag.
            if (BaseSdk.showActivityRedDot) {
                newsImage.setVisibility(View.VISIBLE);
            } else {
                newsImage.setVisibility(View.GONE);
            }
            setPageState(1);

        } else if ("2".equals(state)) {//临时帐号登陆
            System.out.println("ZsPlatform.isHoli_Red  " + BaseSdk.showActivityRedDot);
            if (BaseSdk.showActivityRedDot) {
                tempAccountNewsImage.setVisibility(View.VISIBLE);
            } else {
                tempAccountNewsImage.setVisibility(View.GONE);
            }

            // For temporary accounts only the account name and badge are set; the bind and verify
            // labels are left untouched.
            tempAccountUserNameText.setText(account);
            setPageState(4);
        }
    }

    @Override
    public void show() {
        // Set before super.show so the flag is already true while the dialog opens; dismiss clears
        // it.
        UserCenterDialog.showing = true;
        // On the first show this runs onCreate, which creates the views that setPageState and the
        // presenter callbacks need.
        super.show();
        // 显示后立刻进入加载页面，并加载数据
        setPageState(3);
        // 进行加载 显示 加载中
        presenter.fetchAccountInfo(appInfo, AccountConstants.account, AccountConstants.uid, AccountConstants.token, "");
    }
}

/*
 * Shows a left-docked panel whose WebView loads a registration agreement page and switches between
 * loading, page and error views as the load progresses. onCreate inflates the layout and sizes the
 * window, then calls initViews, which looks up the views, wires the back and reload buttons,
 * configures the WebView and builds the request URL from the ActionCallback's ids and a
 * registerType property. The loadFailed flag is shared by three handlers: the WebViewClient sets
 * it on an error, the chrome client reads it when progress reaches 100, and the reload button
 * clears it. The return icon and the back key both hand control to a new UserCenterDialog.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.pay.dialog.contract.ResultCallback;
import com.pay.dialog.presenter.AccountPresenter;
import com.pay.dialog.presenter.BasePresenter;
import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.ServerRequest;
import com.pay.dialog.BaseDialog;
import java.util.Properties;

public class RegisterAgreementDialog extends BaseDialog<ResultCallback, BasePresenter<ResultCallback>> implements ResultCallback {

    private Context context;
    private View rootView;
    WebView webView;
    Button agreeButton, reloadButton;

    private ServerRequest config;
    private DialogCallback callback;
    private ActionCallback account;

    private FrameLayout errorLayout, webLayout, loadingLayout;
    /**
     * Only onReceivedError sets this and only the reload button clears it; it is read when
     * progress hits 100, so a failure stays on screen until the user reloads.
     */
    private boolean loadFailed = false;
    AccountPresenter accountPresenter;
    public RegisterAgreementDialog(Context context, ServerRequest config, DialogCallback callback,
                                   ActionCallback account
    ) {
        super(context);
        this.context =context;
        this.config = config;
        this.callback = callback;
        this.account = account;
    }

    /**
     * Each of the three show methods makes exactly one of the loading, web and error layouts
     * visible, so the panel is in a single state at a time; they rely on initViews having already
     * looked the layouts up.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
    private void showWebPage() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);
    }
    private void showError() {
        loadingLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected BasePresenter createPresenter() {
        return initPresenter();
    }

    /**
     * Stores the new presenter in accountPresenter as well as returning it, so the dialog keeps a
     * typed AccountPresenter reference alongside the one createPresenter hands to the base class.
     */
    protected AccountPresenter initPresenter() {
        return  accountPresenter=new AccountPresenter(this);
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
     * Every view id is resolved by name through ResourceUtil against the host context's package,
     * so the layout inflated in onCreate must contain each of these ids; this has to run after
     * setContentView.
     */
    public void initViews() {
        ImageView backButton = (ImageView) findViewById(ResourceUtil.getResourceId("img_return", "id",context.getPackageName(),context));
        agreeButton = (Button) findViewById(ResourceUtil.getResourceId("btn_register_agreemment", "id",context.getPackageName(),context));
        reloadButton = (Button) findViewById(ResourceUtil.getResourceId("regist_agreement_load_again", "id", context.getPackageName(),context));
        webView = (WebView) findViewById(ResourceUtil.getResourceId("zspaywebView", "id", context.getPackageName(),context));
        loadingLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(),context));
        errorLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("register_agreement_load_fail", "id", context.getPackageName(),context));
        webLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_layout", "id", context.getPackageName(),context));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//打开用户中心
                UserCenterDialog dialog = new UserCenterDialog(context, config, callback, account);
                SdkManager.getInstance().showDialog(dialog);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Clearing the flag before reloading lets a successful retry reach progress 100
                // and show the page instead of the previous error.
                loadFailed = false;
                webView.reload();
            }
        });
        // Starts in the loading state; onProgressChanged takes over once the WebView reports
        // progress.
        showLoading();
        //获取到webview的配置
        webView.getSettings().setJavaScriptEnabled(true);//支持JavaScript
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setBuiltInZoomControls(true);//显示缩放按钮
        webView.getSettings().setUseWideViewPort(true);//自适应屏幕大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);//OverView模式加载页面
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts and confirm prompts from the page are accepted at once without showing
                // any UI, so a script's confirm always receives true.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress below 100 switches back to the loading view; at 100 the error view
                // appears only if onReceivedError has already set loadFailed, otherwise the page
                // is shown.
                if (newProgress == 100) {
                    if (!loadFailed) {
                        showWebPage();
                    }
                    else {
                        showError();
                    }
                } else {
                    showLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only records the failure; the visible switch to the error view happens later in
                // onProgressChanged.
                loadFailed = true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow http and https links itself; any other
                // scheme, such as tel: or mailto:, returns true and is dropped without navigating.
                if(url.startsWith("http:") || url.startsWith("https:")){
                    return false;
                }else{
                    return true;
                }
            }
        });
        //页面跳转
        Properties config = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE);
        // Only the exact value "2" is passed on; a missing property, "1", or any other value such
        // as "3" ends up as agreement_type=1.
        String type=config.getProperty("registerType", "1");
        String registerType="1";
        if("2".equals(type)){
            registerType="2";
        }
        // A getScreenOrientation value of 1 selects AGREEMENT_URL and any other value selects
        // AGREEMENT_URL_ALT; both get the same query string, with osid fixed at 1 and the ids
        // appended in the same order.
        if(1 == account.getScreenOrientation()){
            webView.loadUrl(AppConfig.AGREEMENT_URL + "?gid="+account.getGameId()+"&aid=" + account.getAid()+"&cid="+account.getCid()+"&osid=1"+"&pid="+account.getPid()+"&agreement_type="+registerType);
        }else{
            webView.loadUrl(AppConfig.AGREEMENT_URL_ALT + "?gid="+account.getGameId()+"&aid=" + account.getAid()+"&cid="+account.getCid()+"&osid=1"+"&pid="+account.getPid()+"&agreement_type="+registerType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the dialog's own context, while the layout below is inflated with
        // the context passed to the constructor.
        getContext().setTheme(ResourceUtil.getResourceId("zs_floatniew_style_dialog", "style",context.getPackageName(),context));
        rootView = View.inflate(context,ResourceUtil.getResourceId("tg_float_register_agreemment_text", "layout", context.getPackageName(),context), null);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Full height, content width and left gravity make the dialog a panel against the left
        // edge of the screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.LEFT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(ResourceUtil.getResourceId("zs_dialog_Animation", "style",context.getPackageName(),context));
        // initViews runs last because its findViewById calls need the content view set above.
        initViews();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first back event is handled, so holding the key does not open several user
        // centers; the first event is consumed even when the dialog is not showing, so it never
        // reaches the default cancel.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            if (isShowing()) {
                UserCenterDialog dialog = new UserCenterDialog(context, config, callback, account);
                SdkManager.getInstance().showDialog(dialog);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void show() {
        super.show();
    }
    @Override
    public void dismiss() {
        // Tears down the WebView before the base dismiss, so showing this same instance again
        // would leave it holding a destroyed WebView.
        webView.removeAllViews();
        webView.destroy();
        super.dismiss();
    }
}

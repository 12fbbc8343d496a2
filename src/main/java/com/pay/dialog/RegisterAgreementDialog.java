/*
 * Shows the registration agreement page in a WebView and switches among loading, page and failure
 * layouts while it loads. onCreate inflates the layout and calls initViews, which wires the
 * buttons, configures the WebView and loads a URL built from AppConfig.AGREEMENT_URL, sdkInfo
 * values and the registerType setting. onReceivedError sets loadFailed, and onProgressChanged
 * reads it at 100 percent to pick the page or failure layout; the reload button clears it before
 * reloading. Close and agree both go through dismiss, which destroys the WebView, before reporting
 * to callback.
 */
package com.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pay.dialog.contract.Contract;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.presenter.ContractPresenter;
import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.ResultCallback;

/**
 * Dialog that shows the registration agreement in a WebView; closing or pressing back reports
 * onResult(""), agreeing reports onResult with an empty Bundle.
 */
public class RegisterAgreementDialog extends BaseDialog implements Contract{

    private Context context;
    private ActionCallback sdkInfo;
    private ResultCallback callback;
    private View rootView;
    private ContractPresenter agreementPresenter;

    Button agreeButton;
    Button reloadButton;
    WebView webView;

    private FrameLayout loadingLayout;
    private FrameLayout failLayout;
    private FrameLayout webLayout;
    /**
     * Set by onReceivedError and read when progress reaches 100 to choose between the page and the
     * failure layout; it is reset only by the reload button.
     */
    private boolean loadFailed = false;

    public RegisterAgreementDialog(Context context,ResultCallback callback,ActionCallback sdkInfo) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.sdkInfo = sdkInfo;
    }
    /**
     * Each of the three show methods makes exactly one of the loading, page and failure layouts
     * visible.
     */
    private void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }
    private void showWebContent(){
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);
    }
    private void showFailContent(){
        loadingLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected BasePresenter createPresenter() {
        return createAgreementPresenter();
    }
    /**
     * Keeps the created presenter in agreementPresenter as well as handing it back to createPresenter.
     */
    protected ContractPresenter createAgreementPresenter() {
        agreementPresenter = new ContractPresenter(this);
        return agreementPresenter;
    }
    public void initViews() {
        ImageView close = (ImageView) findViewById(ResourceUtil.getResourceId(
                "img_return", "id", context.getPackageName(), context));
        agreeButton = (Button) findViewById(ResourceUtil.getResourceId(
            "btn_register_agreemment", "id", context.getPackageName(), context));
        reloadButton = (Button) findViewById(ResourceUtil.getResourceId(
                "regist_agreement_load_again", "id", context.getPackageName(), context));
        webView = (WebView)findViewById(ResourceUtil.getResourceId("zspaywebView", "id", context.getPackageName(), context));
        loadingLayout = (FrameLayout)findViewById(ResourceUtil.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
        failLayout = (FrameLayout)findViewById(ResourceUtil.getResourceId("register_agreement_load_fail", "id", context.getPackageName(), context));
        webLayout = (FrameLayout)findViewById(ResourceUtil.getResourceId("zapaywebView_layout", "id", context.getPackageName(), context));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterAgreementDialog.this.dismiss();
                callback.onResult("");
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterAgreementDialog.this.dismiss();
                callback.onResult(new Bundle());
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first lets a successful reload reach the page layout at 100
                // percent; otherwise the earlier error would keep the failure layout up.
                loadFailed = false;
                webView.reload();
            }
        });
        // The loading layout is shown before the first load starts; from then on onProgressChanged
        // decides which layout is visible.
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {

            // Alerts and confirms from the page are accepted at once; returning true tells the
            // WebView that no dialog of its own is needed.
            @Override
            public boolean onJsAlert(WebView view, String url,
                                   String message, JsResult result) {
                    result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress below 100 shows the loading layout; at 100 the flag decides, so an
                // error during the load followed by progress 100 shows the failure layout.
                if (newProgress == 100){
                    if(!loadFailed){
                        showWebContent();
                    }else{
                        showFailContent();
                    }
                }else {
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the failure layout appears when progress reaches 100.
                loadFailed =true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose URL starts with http stay in this WebView; any other scheme is not
                // loaded, since returning true stops the WebView from handling it.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                }
                return true;
            }

        });
        // agreement type follows the configured registerType ("2" or otherwise "1")
        String agreement_type = "1";
        if("2".equals(ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE).getProperty("registerType","1"))){
            agreement_type = "2";
        }

        // The query carries the getGameId, getAid, getCid and getPid values from sdkInfo, osid
        // fixed at 1, and the agreement type chosen above.
        webView.loadUrl(AppConfig.AGREEMENT_URL+"?gid="+sdkInfo.getGameId()+"&gid="+sdkInfo.getGameId()+"&aid="+sdkInfo.getAid()+"&cid="+sdkInfo.getCid()+"&osid=1"+"&pid="+sdkInfo.getPid()+"&agreement_type="+agreement_type);
    }


    @Override
    public  void dismiss(){
        webView.removeAllViews();
        webView.destroy();
        super.dismiss();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getResourceId(
                "zs_style_dialog", "style", context.getPackageName(), context));
        rootView = View.inflate(
                context,
                ResourceUtil.getResourceId("tg_register_agreemment_text_layout",
                        "layout", context.getPackageName(), context),
                null);
        setContentView(rootView);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled and consumed here; repeated events from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowing()) {
                dismiss();
            }
            // onResult("") is reported even when the dialog was no longer showing.
            callback.onResult("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void show(){
        super.show();
    }

}

/*
 * Shows an agreement web page in a dialog and reports the user's answer through a ResultCallback.
 * onCreate inflates the layout and calls initViews, which wires the buttons, configures the
 * WebView and loads a URL built from config values and the ids held by the ActionCallback. Page
 * progress and the shared loadFailed flag decide which of the loading, page and failure layouts is
 * visible. Closing or pressing back reports an empty string and confirming reports an empty
 * Bundle. dismiss destroys the WebView before the base dialog clears its presenter.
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

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.callback.ResultCallback;
import com.pay.dialog.presenter.BasePresenter;
import com.pay.dialog.presenter.ContractPresenter;
import com.pay.dialog.contract.Contract;

public class AgreementDialog extends BaseDialog implements Contract{
	WebView webView;
	Button confirmButton, reloadButton;
	private Context context;
	private FrameLayout loadingLayout, failLayout, webLayout;
	private View contentView;
	/**
	 * onReceivedError sets this and the reload button clears it; it is read only when progress
	 * reaches 100, so an error during a load decides which layout shows at the end.
	 */
	private  boolean loadFailed = false;
	private ResultCallback agreementCallback;
    private ContractPresenter agreementPresenter;
    private ActionCallback sdkInfo;
	public AgreementDialog(Context context, ResultCallback callback,ActionCallback info) {
		super(context);
		this.context = context;
		this.agreementCallback = callback;
		this.sdkInfo = info;
	}
	
	//根据不同的加载状态来设置显示或者隐藏对应的界面
	private void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		webLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
	}
	private void showWebLayout(){
		loadingLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.VISIBLE);
	}
	private void showFailLayout(){
		loadingLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected BasePresenter createPresenter() {
		return createAgreementPresenter();
	}
	//在相关地方使用对应的Presenter
	protected ContractPresenter createAgreementPresenter() {
		// Also kept in agreementPresenter; BaseDialog.onCreate calls createPresenter and then sets
		// this dialog as the presenter's target.
		agreementPresenter = new ContractPresenter(this);
		return agreementPresenter;
	}

	/**
	 * Must run after setContentView, as onCreate does, because every view here is looked up by
	 * resource name in the inflated layout.
	 */
	public void initViews() {
		ImageView closeImg = (ImageView) findViewById(ResourceUtil.getResourceId("img_return", "id", context.getPackageName(), context));
		confirmButton = (Button) findViewById(ResourceUtil.getResourceId("btn_register_agreemment", "id", context.getPackageName(), context));
		reloadButton = (Button) findViewById(ResourceUtil.getResourceId("regist_agreement_load_again", "id", context.getPackageName(), context));
		webView = (WebView) findViewById(ResourceUtil.getResourceId("zspaywebView", "id", context.getPackageName(), context));
		loadingLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(),context));
		failLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("register_agreement_load_fail", "id", context.getPackageName(), context));
		webLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_layout", "id", context.getPackageName(), context));
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The close icon reports an empty String while confirm reports an empty Bundle, so
				// the callback gets a different argument type for each outcome.
				agreementCallback.onResult("");
			}

		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				agreementCallback.onResult(new Bundle());

			}
		});
		// 重新加载网页
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Cleared before reloading so that a retry that succeeds ends on the page layout
				 // instead of the failure layout.
				 loadFailed = false;
				webView.reload();

			}
		});

		// The loading layout stays visible until onProgressChanged switches it.
		showLoading();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);// 是否使用wide viewport（比如是否支持meta
														// viewport tag）
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 自适应网页大小
		webView.getSettings().setLoadWithOverviewMode(true);
		// 使用默认缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts are confirmed at once so no dialog shows.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// For example, progress 40 shows loading. Progress 100 after an onReceivedError
				// shows the failure layout, and 100 with no error shows the page.
				if(newProgress == 100){
					if(!loadFailed){
						// 加载成功
						showWebLayout();
					}else {
						// 加载失败
						showFailLayout();
					}
				}else {
					showLoading();
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only records the error; the visible layout changes when progress next reaches
				// 100.
				loadFailed = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load any URL that starts with "http". Any other
				// scheme, such as a "tel:" link, returns true and is not loaded.
				return !(url.startsWith("http") || url.startsWith("https"));
			}

		});
		String registerType = ResourceUtil.loadProperties(context, AppConfig.CONFIG_FILE)
				.getProperty("registerType", "1");
		// Any value other than "2", including a missing key, becomes "1".
		if ("2".equals(registerType)) {
			registerType = "2";
		} else {
			registerType = "1";
		}
		// The query carries the game, aid, cid and pid ids from sdkInfo, a fixed osid of 1 and the
		// normalized agreement type.
		webView.loadUrl(AppConfig.AGREEMENT_URL
				+ "?"
				+ "gid" 
				+ "="
				+ sdkInfo.getGameId()
						+ "&"
						+ "gid"
						+ "="

						+ sdkInfo.getGameId() + "&" + "aid" + "="
						+ sdkInfo.getAid() + "&" + "cid"
						+ "=" + sdkInfo.getCid()+ "&" + "osid" + "=" + "1"
						+ "&" + "pid" + "=" + sdkInfo.getPid()
						+ "&" + "agreement_type" + "="
						+ registerType);
	
	}
	
	@Override
	public void dismiss() {
		// A WebView cannot be used after destroy, so a dismissed instance should not be shown a
		// second time.
		webView.removeAllViews();
		webView.destroy();
		super.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(ResourceUtil.getResourceId("zs_style_dialog", "style", context.getPackageName(), context));
		contentView = View.inflate(context, ResourceUtil
				.getResourceId("tg_register_agreemment_text_layout", "layout", context.getPackageName(), context), null);
		setContentView(contentView);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held back key is handled here. The result is reported even
			// if the dialog is no longer showing.
			if(event.getRepeatCount() == 0){
				if(isShowing()){
					dismiss();
				}
				agreementCallback.onResult("");
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void show() {
		super.show();
	}
}

/*
 * Runs a payment page in a WebView inside a dialog and reports the outcome to a DialogCallback.
 * The constructor only stores the request data; onCreate configures the WebView, posts postData to
 * postUrl and registers three JavaScript bridges. The back key, the injected cancel hook, the
 * result bridge and the back bridges all go through finishPay, which reports code 1 to the
 * callback, records the payment and posts a message whose handler destroys the WebView and
 * dismisses. show and dismiss keep SdkManager and the shared FloatWindowState.dialogShowing flag
 * in step with visibility.
 */
package com.pay.dialog.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvadex.analytics.AnalyticsBridge;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.FloatWindowState;
import com.lanvadex.msdk.SdkManager;
import com.lanvadex.msdk.api.callback.DialogCallback;
import com.lanvadex.net.ServerRequest;
import com.settings.SettingsStore;

import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 支付对话框
 */
@SuppressLint("JavascriptInterface")
public class PayDialog extends FullscreenDialog {
	private WebView webView;
    LinearLayout loadingLayout;

    ServerRequest payLoader;
	Context context;
	private String postUrl;
	String payParam = "";
	private String postData;
	private DialogCallback payCallback;
	private HashMap<String, String> extraParams;

	boolean payClosed = false;
	/**
	 * Starts as "0" and is overwritten by the page through jsToAndroidPayResult.
	 */
	String payResult = "0";


    private AnalyticsBridge analytics;
    private SettingsStore settingsStore;

	public PayDialog(Context context, String postUrl, String payParam, String postData, DialogCallback payCallback,
                     HashMap<String, String> extra) {
		super(context);

		this.context = context;
		this.postUrl = postUrl;
		this.payParam = payParam;
		this.postData = postData;
		this.payCallback = payCallback;
        this.extraParams = extra;
        analytics = new AnalyticsBridge(context);
        settingsStore = new SettingsStore(context);
	}



	/**
	 * Scans every installed package and compares names ignoring case; returns false when none
	 * matches, including when the list is empty.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			if (installedPackages.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;

	}
    /**
     * The loading layout and the WebView are toggled as a pair, so only one is visible at a time.
     */
    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }
    private void showWebView() {
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

	/**
	 * Reports code 1 with an empty Bundle whatever payResult holds, then posts the close message,
	 * then tracks the payment as successful. It is reached from JavaScript bridge calls as well as
	 * the back key, so the closing step goes through closeHandler.
	 */
	public void finishPay() {

		payCallback.onPayResult(1, new Bundle());
		sendCloseMessage(1);
        AnalyticsBridge.trackPayment(extraParams, true);
	}
    /**
     * The code becomes Message.what, but the handler ignores it, so any value closes the dialog.
     */
    public void sendCloseMessage(int code) {
        closeHandler.sendEmptyMessage(code);
    }

    /**
     * Created during construction, so messages run on the looper of the thread that built the
     * dialog. The WebView is destroyed before dismissing, and dismiss is skipped if the dialog is
     * no longer showing.
     */
    private Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            webView.destroy();
            if (isShowing()) {
                dismiss();
            }
        }
    };

    /**
     * Clears the shared showing flag and notifies SdkManager on every dismiss, whether it comes
     * from closeHandler or from elsewhere.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        SdkManager.getInstance().onPayDialogDismiss();
        FloatWindowState.dialogShowing = false;
    }

    @SuppressWarnings("deprecation")
    @Override
	public void onCreate(Bundle savedInstanceState) {
        getContext().setTheme(ResourceUtil.getResourceId("ZS_Mdialog", "style", context.getPackageName(), context));
        setContentView(ResourceUtil.getResourceId("tg_hxmayi_pay_dialog", "layout", context.getPackageName(), context));
		webView = (WebView) findViewById(ResourceUtil.getResourceId("zspaywebView", "id", context.getPackageName(), context));
		loadingLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
		final ProgressBar progressBar = (ProgressBar)this.findViewById(ResourceUtil.getResourceId("myProgressBar", "id", context.getPackageName(), context));

        payLoader = new ServerRequest(context);
        // The loading view stays up until onProgressChanged reports 100.
        showLoadingView();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				// Alerts and confirms are accepted immediately without any UI, so page scripts
				// waiting on them carry on.
				result.confirm();
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

				result.confirm();
				return true;
			}
            public void onProgressChanged(WebView view, int newProgress) {
            	// At 100 the page is shown and the bar hidden; any lower value makes the bar
            	// visible again if it was hidden and updates it, so later navigations show
            	// progress again.
            	if (newProgress == 100){
                    showWebView();
            		progressBar.setVisibility(View.INVISIBLE);
            	} else{
                	if(View.INVISIBLE  ==  progressBar.getVisibility()){
                		progressBar.setVisibility(View.VISIBLE);
                	}
            		progressBar.setProgress(newProgress);
            	}
                super.onProgressChanged(view, newProgress);
            }

		});
		webView.setWebViewClient(new WebViewClient() {
			// Runs after every finished load, so the cancel hook is injected again on each page.
			// It relies on the page providing jQuery and an element with id cancel, and the click
			// reaches finishPay through the PAGE bridge.
			@Override
			public void onPageFinished(WebView view, String url) {

				// 页面加载完成后，为取消按钮注入关闭对话框的回调
				webView.loadUrl("javascript:function testapi(){PAGE.finish()}" +
						"$('#cancel').bind('click',function(){testapi()})");

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links stay inside the WebView; any other scheme is handed to an
				// external app below.
				if ((url.startsWith("http:") || url.startsWith("https:"))) {
					return false;
				}
				// If the URL names one of two payment apps and that app's package is not
				// installed, a toast is shown and false is returned, so the WebView tries the URL
				// itself.
				if (url.contains("weixin")) {
					if (!isPackageInstalled(context, "com.tencent.mm")) {
						ResourceUtil.showToast(context, "需要安装微信");
						return false;
					}
				} else if (url.contains("alipay")) {
					if (!isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
						ResourceUtil.showToast(context, "需要安装支付宝");
						return false;
					}
				}
				// Clearing the component and selector leaves it to the system to pick a browsable
				// activity for the URL; startActivity throws if none can handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				context.startActivity(intent);

				return true;
			}
		});

		/**
		 * 设置支持HTML5本地存储
		 */
		@SuppressWarnings("deprecation")
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setLightTouchEnabled(true);
		// The application cache is limited to 5 MB and stored in the app's cache directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5); // 1024*1024*5
		String appCacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.clearCache(false);
		// The POST body is the byte form of postData, and the load starts here, before the bridges
		// below are registered.
		byte[] postBody = EncodingUtils.getBytes(postData, "BASE64");// 设置字符集编码
		webView.postUrl(postUrl, postBody);

		// Exposed to page scripts under the name android.
		JsObject paybridge = new JsObject(context);
		webView.addJavascriptInterface(paybridge, "android");

		// Both methods exposed as AndroidFunction finish the payment in the same way.
		Object backBridge = new Object() {
			@JavascriptInterface
			public void backKeydown() {
				finishPay();
				System.out.println("返回商家1");
			}
			@JavascriptInterface
			public void back_mtch() {
				finishPay();
				System.out.println("返回商家");
			}
		};
		webView.addJavascriptInterface(backBridge,"AndroidFunction");

		Object backFinish = new Object() {
			@JavascriptInterface
			public void finish() {
				finishPay();
			}
		};
		webView.addJavascriptInterface(backFinish,"PAGE");
	}

    /**
     * Back finishes the payment, which posts the close message, and the event still goes on to the
     * default handling; other keys get only the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		System.out.println(">>>>>>>..."+webView.getUrl());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishPay();
        }
        return super.onKeyDown(keyCode, event);
    }

	public class JsObject {
		private Context context;
		public JsObject(Context context){
			this.context = context;
		}
		@JavascriptInterface
		public void payClose() {

		}

		/**
		 * Stores the page's result string in payResult before finishing, though finishPay still
		 * reports code 1.
		 */
		@JavascriptInterface
		public void jsToAndroidPayResult(String result){
			payResult = result;

			finishPay();
			System.out.println("调用andorid");
		}
	}

    /**
     * The shared flag becomes true only after super.show has displayed the dialog and applied
     * fullscreen handling.
     */
    @Override
    public void show() {
        super.show();
        SdkManager.getInstance().onPayDialogShown();
        FloatWindowState.dialogShowing = true;
    }

}

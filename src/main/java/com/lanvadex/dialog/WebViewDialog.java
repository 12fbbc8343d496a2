/*
 * Full-screen dialog that loads one URL in a WebView and shows a loading layout until the page
 * reports 100% progress. JavaScript and DOM storage are on and zoom controls are shown. Cached
 * content is preferred over the network, and JavaScript alerts and confirms are accepted without
 * any UI. Only http and https links are followed inside the view.
 */
package com.lanvadex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import com.lanvadex.means.ResourceUtil;
import com.pay.dialog.ui.FullscreenDialog;

/**
 * webview弹窗
 */
public class WebViewDialog extends FullscreenDialog {

	/**
	 * Set once in the constructor and loaded at the end of onCreate.
	 */
	private String url = "";

	private Context context;

	private WebView webView;

	private LinearLayout loadingLayout;

	public WebViewDialog(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
	}

	/**
	 * 显示logo加载
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	/**
	 * 显示web加载
	 */
	private void showWebView() {
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// View lookups come after setContentView, and showLoading must run after both views are
		// found.
		getContext().setTheme(ResourceUtil.getResourceId("ZS_Mdialog", "style", context.getPackageName(), context));
		setContentView(ResourceUtil.getResourceId("tg_hxmayi_webview_view", "layout", context.getPackageName(), context));
		loadingLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
		webView = (WebView) findViewById(ResourceUtil.getResourceId("zspaywebView", "id", context.getPackageName(), context));
		showLoading();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Uses any cached copy, even an expired one, before going to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming without showing anything lets page scripts continue as if the user
				// had pressed OK; returning true tells the WebView the dialog was handled.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return true;
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress swaps the loading layout for the page; partial progress keeps
				// the loading layout visible.
				if (newProgress == 100) {
					showWebView();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true drops links with any other scheme, so they are neither loaded nor
				// opened elsewhere; http and https return false and load in this WebView.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webView.loadUrl(url);
	}
	public void show() {
		
		super.show();
	}

}

/*
 * Shows the payment page for one order inside a WebView and carries the app's HTTP session cookie
 * into it. onCreate runs changeTitle, getData and initUI in that order. The title view must be
 * fetched before the progress callback writes to it, and orderInfo must be read from the intent
 * before WebHtml builds the URL from its id. Later links load in the same WebView, and links on
 * the payment host get the session cookie written again first.
 */
package com.fenvatec.ksbao.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

public class UIWapPay extends BaseActivity {
	private OrderInfo orderInfo;
	private WebView webView;
	TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wap_pay);
		changeTitle();
		getData();
		initUI();
	}
	//顶部标题
	private void changeTitle() {
		tvTitle = getTitleView();
		tvTitle.setText("");
		tvTitle.append("WAP支付");
	}

	private void getData() {
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
	}

	private void initUI() {
		webView = (WebView) findViewById(R.id.wapPay_webView);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				tvTitle.setText("页面加载中 " + progress + "%");
				// WebView progress runs from 0 to 100 while the window progress bar runs from 0 to
				// 10000, so 45 percent becomes 4500.
				setProgress(progress * 100);
				if (progress == 100) {
					tvTitle.setText("WAP支付");
				}
			};
		});
		webView.setInitialScale(60);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		WebHtml();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs on the same host as the configured payment address get the cookie
				// reset. Returning true after loadUrl keeps every navigation inside this view.
				if (Uri.parse(getString(R.string.wap_pay)).getHost().equals(Uri.parse(url).getHost()))
					synCookies(UIWapPay.this, url);
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void WebHtml() {
		try {
			// The order id is appended directly to the configured address. If orderInfo is
			// missing, this line throws and the catch leaves the page unloaded.
			String url = getString(R.string.wap_pay) + this.orderInfo.getId();
			synCookies(UIWapPay.this, url);
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Existing cookies are dropped first, so the WebView holds only the app session cookie for
		// this URL.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(url, HttpFactory.getCookie());
		CookieSyncManager.getInstance().sync();
	}
}

/*
 * Runs a web authorization for one platform app. It builds the authorize address from the "appId"
 * extra and the current account, loads it in a JavaScript-enabled WebView, and finishes with a
 * result code as soon as a navigation reaches the callback path.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.inter.sharesdk.R;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.widget.TopBar;

/**
 * 平台应用的网页授权：打开 appId 对应的授权页，页面跳转到回调地址时，
 * 以其中的 oAuthId 作为 resultCode 结束（授权成功 > 0，失败 < 0）
 */
public class WebViewActivity extends Activity {

	public static final String OAUTH_URL = "https://www.app-service.example/oauth/authorize";
	public static final String CALLBACK_PATH = "/oauth/callback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_web_layout);
		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "授权", "", new TopBar.TopbarOnclickListener() {
			@Override
			public void topRightOnclick() {
			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
		});
		ShareApi api = new ShareApi(this);
		// Each value goes through Uri.encode, so characters such as & or = inside a value stay
		// within their own parameter.
		String url = OAUTH_URL + "?appId=" + Uri.encode(getIntent().getStringExtra("appId"))
				+ "&accountId=" + Uri.encode(api.getAccountId()) + "&userCode=" + Uri.encode(api.getUserCode());
		WebView webView = (WebView) findViewById(R.id.myWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Uri uri = Uri.parse(url);
				// Only the path is compared, so the callback is recognized whatever host served
				// the page, including one chosen by HttpAsyncTask.serverUrl.
				if (CALLBACK_PATH.equals(uri.getPath())) {
					String oAuthId = uri.getQueryParameter("oAuthId");
					// A callback with no oAuthId finishes with -1; with oAuthId=7 the result code
					// is 7.
					setResult(oAuthId == null ? -1 : Integer.parseInt(oAuthId));
					finish();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(HttpAsyncTask.serverUrl(url));
	}
}

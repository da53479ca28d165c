/*
 * Loads the address from the "url" extra in a WebView with JavaScript on and checks each page as
 * it starts loading. Once an address carries an oauth_verifier query parameter, the value goes to
 * EditContent in an extra of the same name and this activity finishes.
 */
package com.dorronex.story.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorronex.story.R;

/**
 * 腾讯微博授权网页，授权后页面地址带上 oauth_verifier，转到微博编辑界面
 */
public class WebViewActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// getQueryParameter gives null when the parameter is absent; for
				// ?oauth_token=t&oauth_verifier=123456 it gives 123456.
				String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (oauthVerifier != null) {
					Intent intent = new Intent(WebViewActivity.this, EditContent.class);
					intent.putExtra("oauth_verifier", oauthVerifier);
					startActivity(intent);
					finish();
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

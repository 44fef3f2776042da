/*
 * Shows, in a bare WebView, the page whose address comes in the starting intent's "URL" extra. The
 * plain WebViewClient keeps links the page follows inside this view instead of handing them to
 * another app.
 */
package com.android.vk.group.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the intent extra "URL" inside the app.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}

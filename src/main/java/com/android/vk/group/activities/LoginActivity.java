/*
 * Signs the user in to VK in a full-screen WebView using the token-in-fragment flow. onCreate
 * loads the authorize page for Constants.API_ID. The WebViewClient then lets every page load until
 * one reaches the redirect address. At that point the activity finishes, so the caller always gets
 * either RESULT_OK with the token and user id or RESULT_CANCELED.
 */
package com.android.vk.group.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vk.group.misc.Constants;

/**
 * VK OAuth in a WebView. When the page redirects to REDIRECT_URL, the fragment's access_token and
 * user_id are returned as the extras "token" and "user_id"; a redirect without a token cancels.
 */
public class LoginActivity extends Activity {

	public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	/**
	 * %s is filled with Constants.API_ID in onCreate. response_type=token is why the answer
	 * arrives in the URL fragment rather than in the query.
	 */
	public static final String AUTHORIZE_URL = "https://oauth.vk.com/authorize?client_id=%s&scope=wall,photos,audio,offline"
			+ "&redirect_uri=" + REDIRECT_URL + "&display=touch&response_type=token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other page, including the login form's own steps, loads normally because
				// false leaves navigation to the WebView.
				if (!url.startsWith(REDIRECT_URL)) {
					return false;
				}
				// The answer comes in the fragment: #access_token=...&expires_in=...&user_id=...
				Uri answer = Uri.parse(REDIRECT_URL + "?" + Uri.parse(url).getEncodedFragment());
				// Parsing the fragment as if it were a query lets getQueryParameter pick out its
				// values. For example, access_token=abc&user_id=7 gives token abc and user id 7,
				// while a fragment without access_token gives a cancelled result.
				String token = answer.getQueryParameter("access_token");
				if (token == null) {
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					data.putExtra("token", token);
					// user_id must come with the token: Long.parseLong throws on a missing or
					// non-numeric value.
					data.putExtra("user_id", Long.parseLong(answer.getQueryParameter("user_id")));
					setResult(RESULT_OK, data);
				}
				// Returning true keeps the redirect page itself from loading, and finish hands the
				// result set above to the caller.
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(String.format(AUTHORIZE_URL, Constants.API_ID));
	}
}

/*
 * Runs Twitter's three-step OAuth sign-in and keeps the resulting token pair in this object.
 * authorize builds a twitter4j client and fetches a request token on a worker thread, then posts
 * showDialog to the handler. The dialog's WebView shows the authorization page until a redirect to
 * the callback address arrives. That verifier is traded for an access token on another worker
 * thread, and every outcome reaches the listener through the handler.
 */
package com.android.vk.group.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in with OAuth: a request token, the authorization page in a WebView dialog, the
 * verifier from the callback URL, then the access token and its secret.
 */
public class Twitter {

	/**
	 * This address is never loaded; the WebViewClient catches it and reads oauth_verifier from it.
	 */
	public static final String CALLBACK_URL = "twitter-callback://authorized";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String SECRET_TOKEN = "secret_token";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onTwitterError(TwitterError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final int icon;
	private String accessToken;
	private String secretToken;

	public Twitter(int icon) {
		this.icon = icon;
	}

	/**
	 * True once both halves are set, either by a finished sign-in or by the two setters.
	 */
	public boolean isSessionValid() {
		return accessToken != null && secretToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSecretToken() {
		return secretToken;
	}

	public void setSecretToken(String secretToken) {
		this.secretToken = secretToken;
	}

	/**
	 * Network steps run on a thread of their own; the dialog and the listener run on the handler's
	 * thread.
	 */
	public void authorize(final Activity activity, final Handler handler, String consumerKey, String consumerSecret,
			final DialogListener listener) {
		final twitter4j.Twitter client = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret).build()).getInstance();
		new Thread() {
			@Override
			public void run() {
				try {
					// This is a blocking network call, hence the thread. The callback address is
					// where the authorization page will send the WebView afterwards.
					final RequestToken requestToken = client.getOAuthRequestToken(CALLBACK_URL);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(activity, handler, client, requestToken, listener);
						}
					});
				} catch (TwitterException e) {
					postError(handler, listener, e);
				}
			}
		}.start();
	}

	/**
	 * Only the message of the twitter4j exception is kept, and the listener receives it as a
	 * TwitterError on the handler's thread.
	 */
	private static void postError(Handler handler, final DialogListener listener, final TwitterException e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onTwitterError(new TwitterError(e.getMessage()));
			}
		});
	}

	private void showDialog(Activity activity, final Handler handler, final twitter4j.Twitter client,
			final RequestToken requestToken, final DialogListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setTitle("Twitter");
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address, such as the authorization page's own links, loads normally.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// From here the result is reported by this code, so the dialog's cancel listener
				// is dropped before the dialog closes.
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback without oauth_verifier ends as onCancel; returning true keeps the
				// WebView from loading it.
				if (verifier == null) {
					listener.onCancel();
					return true;
				}
				new Thread() {
					@Override
					public void run() {
						try {
							// This is the second network call, made off the handler's thread. The
							// token fields are written here before onComplete runs on the
							// handler's thread.
							AccessToken token = client.getOAuthAccessToken(requestToken, verifier);
							accessToken = token.getToken();
							secretToken = token.getTokenSecret();
							final Bundle values = new Bundle();
							values.putString(ACCESS_TOKEN, accessToken);
							values.putString(SECRET_TOKEN, secretToken);
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onComplete(values);
								}
							});
						} catch (TwitterException e) {
							postError(handler, listener, e);
						}
					}
				}.start();
				// Returning true on both paths means the callback address is never loaded.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error on any page closes the dialog and ends the sign-in with onError
				// carrying the WebView's description.
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				listener.onError(new DialogError(description));
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		dialog.setContentView(webView);
		// requestWindowFeature had to run before setContentView; the icon can only be set after
		// that, once the feature exists.
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, icon);
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.show();
	}
}

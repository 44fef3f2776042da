/*
 * Persists Twitter tokens and screen name, and a Facebook token, in two private SharedPreferences
 * files, and builds twitter4j clients from the stored Twitter tokens. Sync and async clients come
 * from static factories that are built lazily from resources plus the stored tokens, and both are
 * reset to null whenever a Twitter session is saved or cleared. Saving therefore commits the
 * tokens before calling getTwitter for the screen name.
 */
package com.android.vk.group.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.vk.group.twitter.Twitter;
import com.legion2app.dom2.R;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class SessionStore {

	public static final String FACEBOOK_KEY = "facebook-session";
	public static final String FACEBOOK_TOKEN = "facebook_access_token";
	public static final String FACEBOOK_EXPIRES = "facebook_expires_in";

	public static final String TWITTER_KEY = "twitter-session";
	public static final String TWITTER_TOKEN = "twitter_access_token";
	public static final String TWITTER_SECRET = "twitter_secret_token";
	public static final String TWITTER_SCREEN_NAME = "twitter_screen_name";

	/**
	 * Cached factories shared by all callers; null means the next getTwitter or getAsyncTwitter
	 * call rebuilds one from the stored tokens.
	 */
	private static TwitterFactory twitterFactory = null;
	private static AsyncTwitterFactory asyncTwitterFactory = null;

	/**
	 * Writes the session's token and secret, then fetches the screen name through a client built
	 * from those tokens and stores it in the same file; the result is the outcome of the second
	 * commit.
	 */
	public static boolean saveTwitterSession(Twitter session, Context context) {

		SharedPreferences savedSession = context.getSharedPreferences(
				TWITTER_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		editor.putString(TWITTER_TOKEN, session.getAccessToken());
		editor.putString(TWITTER_SECRET, session.getSecretToken());

		// This commit must come before getTwitter below, because the rebuilt factory reads the
		// tokens from preferences.
		editor.commit();
		// Clients built from the tokens of an earlier session are built anew.
		twitterFactory = null;
		asyncTwitterFactory = null;

		try {
			// If getScreenName throws either exception, the trace is printed and the tokens stay
			// saved without a screen name.
			editor.putString(TWITTER_SCREEN_NAME, SessionStore.getTwitter(context).getScreenName());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		return editor.commit();
	}

	/**
	 * Copies the stored token and secret into the given session, null for any missing value, and
	 * returns that session's own validity check.
	 */
	public static boolean restoreTwitterSession(Twitter session,
			Context context) {

		SharedPreferences savedSession = context.getSharedPreferences(
				TWITTER_KEY, Context.MODE_PRIVATE);

		session.setAccessToken(savedSession.getString(TWITTER_TOKEN, null));
		session.setSecretToken(savedSession.getString(TWITTER_SECRET, null));

		return session.isSessionValid();
	}

	/**
	 * Sets a twitter4j client's OAuth token from storage and returns true only when both token and
	 * secret were present.
	 */
	public static boolean restoreTwitter4JSession(twitter4j.Twitter session,
			Context context) {

		SharedPreferences savedSession = context.getSharedPreferences(
				TWITTER_KEY, Context.MODE_PRIVATE);

		AccessToken at = new AccessToken(savedSession.getString(TWITTER_TOKEN, null),
		 savedSession.getString(TWITTER_SECRET, null));
		
		session.setOAuthAccessToken(at);
		return (at.getToken() != null && at.getTokenSecret() != null);
	}

	/**
	 * Removes every key in the Twitter file, screen name included, and drops the cached factories
	 * so later clients are built without the old tokens.
	 */
	public static void clearTwitterSession(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(
				TWITTER_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		editor.clear();
		editor.commit();
		twitterFactory = null;
		asyncTwitterFactory = null;
	}

	public static void clearFacebookSession(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(
				FACEBOOK_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		editor.clear();
		editor.commit();
	}

	/**
	 * Returns null when no Facebook token has been stored.
	 */
	public static String getFBAccessToken(Context context) {

		SharedPreferences savedSession = context.getSharedPreferences(
				FACEBOOK_KEY, Context.MODE_PRIVATE);

		return savedSession.getString(FACEBOOK_TOKEN, null);
	}

	/**
	 * Builds a new AccessToken on each call from the stored token and secret.
	 */
	public static twitter4j.auth.AccessToken getTWAccessToken(Context context) {
		
		SharedPreferences savedSession = context.getSharedPreferences(
				TWITTER_KEY, Context.MODE_PRIVATE);
		
		AccessToken at = new AccessToken(savedSession.getString(TWITTER_TOKEN, null),
				savedSession.getString(TWITTER_SECRET, null));
		
		return at;
	}
	
	/**
	 * The factory is built once and kept until a Twitter session is saved or cleared, so its
	 * clients carry the stored tokens.
	 */
	public static AsyncTwitter getAsyncTwitter(Context context) {
		if (asyncTwitterFactory == null) {
			twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
			// Consumer key and secret come from string resources; the access token and its secret
			// are read from preferences, each through its own getTWAccessToken call.
			cb.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key))
			  .setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret))
			  .setOAuthAccessToken(SessionStore.getTWAccessToken(context.getApplicationContext()).getToken())
			  .setOAuthAccessTokenSecret(SessionStore.getTWAccessToken(context.getApplicationContext()).getTokenSecret());
			
			asyncTwitterFactory = new AsyncTwitterFactory(cb.build());
		}
		
		return asyncTwitterFactory.getInstance();
	}
	
	/**
	 * Same caching as getAsyncTwitter: key, secret and access token are read when the factory is
	 * built.
	 */
	public static twitter4j.Twitter getTwitter(Context context) {
		if (twitterFactory == null) {
			twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
			cb.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key))
			  .setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret))
			  .setOAuthAccessToken(SessionStore.getTWAccessToken(context.getApplicationContext()).getToken())
			  .setOAuthAccessTokenSecret(SessionStore.getTWAccessToken(context.getApplicationContext()).getTokenSecret());
			
			twitterFactory = new TwitterFactory(cb.build());
		}
		
		return twitterFactory.getInstance();
	}
}

/*
 * Saves and restores a user id and access token in the default shared preferences; a share account
 * keeps its token under a separate key but shares the user_id key.
 */
package com.android.vk.group.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Account {

	public long user_id;
	public String access_token;
	private boolean isShareAccount = false;
	
	public Account(boolean isShareAccount) {
		this.isShareAccount = isShareAccount;
	}
	
	public void save(Context activity) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(accessTokenString(), access_token);
		editor.putLong("user_id", user_id);
		editor.commit();
	}
	
	private String accessTokenString() {
		return isShareAccount ? "temp_access_token" : "access_token";
	}
	
	/**
	 * Missing values restore as a null token and a user id of 0.
	 */
	public void restore(Context activity) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		access_token = pref.getString(accessTokenString(), null);
		user_id = pref.getLong("user_id", 0);
	}
}

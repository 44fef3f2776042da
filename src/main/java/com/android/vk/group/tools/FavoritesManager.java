/*
 * Keeps favorite wall posts in one static list, loaded lazily from a SharedPreferences file under
 * a key the caller passes, written back after each add or remove, and reported to registered
 * listeners after each change. checkedPreferences makes the load happen once, so the key given at
 * first access decides the list contents until reset(); later calls with another key use the same
 * list and only change where it is saved.
 */
package com.android.vk.group.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.android.vk.group.model.FavoritesChangeListener;
import com.google.gson.Gson;
import com.perm.kate.api.WallMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 
 * This class manages favorites posts
 */

public final class FavoritesManager {
	// the preferences file name
	static String NAME = "postfavorites";

	/**
	 * One list for every key; null until the first load or add, which creates it.
	 */
	static ArrayList<WallMessage> favorites = null;

	static boolean checkedPreferences = false;
	/**
	 * Public list that callers add to and remove from directly; each listener is called on the
	 * thread that changed the favorites.
	 */
	public static ArrayList<FavoritesChangeListener> listeners = new ArrayList<FavoritesChangeListener>(2);

	private static void notifyListeners() {
		for (FavoritesChangeListener changeListener : FavoritesManager.listeners) {
			changeListener.onFavorChange();
		}
	}

	/**
	 * New favorites go to index 0, newest first; a post whose id is already present is ignored
	 * with no write and no notification.
	 */
	public static void addToFavorites(Context context, String key,
			WallMessage post) {
		if (checkedPreferences == false) {
			initFavorites(context, key);
		}
		if (favorites == null)
			favorites = new ArrayList<WallMessage>();

		if (isInFavorites(context, key, post) == true)
			return;

		favorites.add(0, post);
		syncFavorites(context, key);
		notifyListeners();
	}


	public static boolean isInFavorites(Context context, String key,
			WallMessage post) {
		if (checkedPreferences == false) {
			initFavorites(context, key);
		}
		return getIndexOfMessage(post) != -1;
	}

	/**
	 * Linear search by id field; needs favorites to be non-null, which the callers ensure by
	 * loading first.
	 */
	private static int getIndexOfMessage(WallMessage post) {
		int res = -1;
		for (int index = 0; index < favorites.size(); index++) {
			WallMessage msg = favorites.get(index);

			if (msg.id == post.id) {
				res = index;
				break;
			}
		}
		return res;
	}

	/**
	 * Writes back and notifies listeners even when the post was not in the list.
	 */
	public static void removeFromFavorites(Context context, String key,
			WallMessage post) {
		if (checkedPreferences == false) {
			initFavorites(context, key);
		}
		int index = getIndexOfMessage(post);

		if (index != -1) { // found to delete
			favorites.remove(index);

		}
		syncFavorites(context, key);
		notifyListeners();
	}

	/**
	 * Returns the shared list itself, not a copy, so changes a caller makes reach every other user
	 * but are not saved until the next add or remove.
	 */
	public static ArrayList<WallMessage> getFavorites(Context context,
			String key) {
		if (checkedPreferences == false) {
			initFavorites(context, key);
		}
		return favorites;
	}

	public static void reset() {
		// The next access reloads from preferences; before any access there is no list to clear.
		checkedPreferences = false;
		if (favorites != null)
			favorites.clear();
	}

	/**
	 * Entries are added to whatever the list holds; after reset() it is empty. A malformed stored
	 * string adds no entry yet still marks the favorites as loaded, so the next sync replaces the
	 * stored value.
	 */
	private static void initFavorites(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences(NAME, 0);
		String favorstr = sp.getString(key, "");
		if (favorites == null)
			favorites = new ArrayList<WallMessage>();

		if (favorstr.length() != 0) {
			try {
				Gson gson = new Gson();

				JSONArray jArray = new JSONArray(favorstr);

				ArrayList<WallMessage> postData = new ArrayList<WallMessage>();

				for (int i = 0; i < jArray.length(); i++) {
					String json = jArray.getString(i);

					WallMessage message = gson.fromJson(json,
							WallMessage.class);
					postData.add(message);
				}

				favorites.addAll(postData);

			} catch (JSONException exc) {
				Log.e("Favorites Manager", "JSON Exception " + exc.getMessage());
			}
		}
		checkedPreferences = true;

	}

	/**
	 * Each post is serialized on its own and the resulting strings serialized again as an array,
	 * e.g. two posts give ["{...}","{...}"], the nested form initFavorites reads back.
	 */
	private static void syncFavorites(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, 0);

		Editor editor = sp.edit();
		editor.remove(key);

		ArrayList<String> list = new ArrayList<String>(favorites.size());

		Gson gson = new Gson();

		for (WallMessage message : favorites) {
			list.add(gson.toJson(message));
		}

		String toJson = gson.toJson(list);
		editor.putString(key, toJson);

		editor.commit();
	}

	/**
	 * Removes only the stored value: the in-memory list and checkedPreferences stay as they are
	 * and no listener is notified.
	 */
	public static void clearFavorites(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, 0);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
}

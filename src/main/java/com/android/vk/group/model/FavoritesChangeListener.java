/*
 * Single-method callback interface; onFavorChange takes no arguments and returns nothing.
 */
package com.android.vk.group.model;

public interface FavoritesChangeListener {
	public void onFavorChange();
}

/*
 * Single-method callback interface; onNotify takes no arguments and returns nothing.
 */
package com.android.vk.group.model;

public interface NotifyAdapterListener {
	public void onNotify();
}

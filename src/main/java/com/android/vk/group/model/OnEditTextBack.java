/*
 * Single-method callback interface; onBackClick takes no arguments and returns nothing.
 */
package com.android.vk.group.model;

public interface OnEditTextBack {
	
	public void onBackClick();
}

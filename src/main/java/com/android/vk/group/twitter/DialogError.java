/*
 * Carries the WebView's error description when the sign-in page fails to load.
 */
package com.android.vk.group.twitter;

/**
 * The sign-in page could not be shown or loaded.
 */
public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}

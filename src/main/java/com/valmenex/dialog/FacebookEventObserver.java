/*
 * Ties a PostListener to the Facebook sharing library's post events for as long as an activity
 * keeps it registered, and shows toasts on that activity's UI thread. postListener must be
 * assigned before registerListeners, because that call adds whatever the field holds, and
 * unregisterListeners removes the same object. showToastOnUIThread needs registerListeners to have
 * run first, since only that call sets the activity.
 */
package com.valmenex.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;

/**
 * Passes Facebook post events to postListener while an activity has it registered.
 */
public class FacebookEventObserver {

	public PostListener postListener;
	private Activity activity;

	public static FacebookEventObserver newInstance() {
		return new FacebookEventObserver();
	}

	public void registerListeners(Activity activity) {
		this.activity = activity;
		FacebookEvents.addPostListener(postListener);
	}

	public void unregisterListeners() {
		FacebookEvents.removePostListener(postListener);
	}

	public void showToastOnUIThread(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

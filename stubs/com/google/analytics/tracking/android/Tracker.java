// Plain stand-in for Google Analytics' Tracker (analytics are an outside service): events are
// written to the log under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	/**
	 * Label and value are ignored here, unlike Google Analytics, which sends them.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("EasyTracker", "event " + category + " " + action);
	}
}

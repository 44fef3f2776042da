// Plain stand-in for the Flurry SDK (analytics are an outside service, not rebuilt here): sessions
// are written to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored here; Flurry uses it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession " + context.getClass().getSimpleName());
	}
}

// Plain stand-in for the MobileAppTracking SDK (install tracking is an outside service, not rebuilt
// here): tracked installs and updates are written to the log under the tag "MobileAppTracker".
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	/**
	 * Both ids are ignored here; MobileAppTracking uses them to identify the advertiser.
	 */
	public MobileAppTracker(Context context, String advertiserId, String key) {
	}

	public void trackInstall() {
		Log.i("MobileAppTracker", "trackInstall");
	}

	public void trackUpdate() {
		Log.i("MobileAppTracker", "trackUpdate");
	}
}

// Plain stand-in for the Pushwoosh SDK (push delivery is an outside service, not rebuilt here):
// it registers nothing; pushed messages reach the app as intent extras.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

	public PushManager(Context context, String appId, String projectId) {
	}

	/**
	 * Registers nothing here, unlike Pushwoosh, which registers the device.
	 */
	public void onStartup(Context context) {
	}
}

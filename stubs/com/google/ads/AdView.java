// Plain stand-in for the Google AdMob SDK's AdView (ads are an outside service, not rebuilt here):
// an empty banner that keeps its publisher id and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	/**
	 * Empty here; in AdMob, loadAd fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}

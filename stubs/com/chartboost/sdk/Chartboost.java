// Plain stand-in for the Chartboost SDK (interstitial ads are an outside service, not rebuilt
// here). With no ad server, every interstitial asked for fails to load, which the delegate is told.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {

	public static final String DEFAULT_LOCATION = "Default";

	private static Chartboost instance;
	private ChartboostDelegate delegate;

	private Chartboost() {
	}

	public static Chartboost sharedChartboost() {
		if (instance == null) {
			instance = new Chartboost();
		}
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/** No interstitial is ever on screen, so back is never consumed here. */
	public boolean onBackPressed() {
		return false;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	/**
	 * Caches nothing here, so didCacheInterstitial is never called; in Chartboost, caching
	 * downloads the ad and then calls it.
	 */
	public void cacheInterstitial(String location) {
	}

	public void showInterstitial() {
		if (delegate != null && delegate.shouldRequestInterstitial(DEFAULT_LOCATION)) {
			delegate.didFailToLoadInterstitial(DEFAULT_LOCATION);
		}
	}
}

// Stand-in for the Chartboost SDK's delegate (interstitial ads are an outside service).
package com.chartboost.sdk;

public interface ChartboostDelegate {
	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);

	boolean shouldRequestInterstitialsInFirstSession();

	void didDismissMoreApps();

	void didCloseMoreApps();

	void didClickInterstitial(String location);

	boolean shouldDisplayInterstitial(String location);

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldRequestInterstitial(String location);

	void didShowMoreApps();

	void didFailToLoadMoreApps();

	void didCacheMoreApps();

	void didClickMoreApps();

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	void didShowInterstitial(String location);
}

// Plain stand-in for the WapStart Plus1 SDK's banner asker (ads are an outside service, not
// rebuilt here): it loads nothing.
package ru.wapstart.plus1.sdk;

public class Plus1BannerAsker {

	public Plus1BannerAsker(Plus1BannerRequest request, Plus1BannerView view) {
	}

	/**
	 * Unlike the SDK, ignores seconds.
	 */
	public Plus1BannerAsker setTimeout(int seconds) {
		return this;
	}

	public void refreshBanner() {
	}
}

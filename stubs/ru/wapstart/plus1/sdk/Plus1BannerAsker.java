// Plain stand-in for the WapStart Plus1 SDK's banner asker (ads are an outside service, not
// rebuilt here): it counts the refreshes asked of it and loads nothing.
package ru.wapstart.plus1.sdk;

public class Plus1BannerAsker {

	public final Plus1BannerRequest request;
	public final Plus1BannerView view;
	public int refreshes;

	public Plus1BannerAsker(Plus1BannerRequest request, Plus1BannerView view) {
		this.request = request;
		this.view = view;
	}

	public Plus1BannerAsker setTimeout(int seconds) {
		return this;
	}

	public void refreshBanner() {
		refreshes++;
	}
}

// Plain stand-in for the Google AdMob SDK's AdSize (ads are an outside service, not rebuilt here).
package com.google.ads;

public class AdSize {
	public static final int AUTO_HEIGHT = -2;
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width;
	public final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

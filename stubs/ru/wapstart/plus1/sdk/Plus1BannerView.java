// Plain stand-in for the WapStart Plus1 SDK's banner view (ads are an outside service, not rebuilt
// here): an empty view placed from a layout.
package ru.wapstart.plus1.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Plus1BannerView extends LinearLayout {

	public Plus1BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored, like autorefresh below, unlike the SDK.
	 */
	public Plus1BannerView disableAnimation() {
		return this;
	}

	public Plus1BannerView setAutorefreshEnabled(boolean enabled) {
		return this;
	}
}

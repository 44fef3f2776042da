// Plain stand-in for the Mocean (MAST) ad SDK's MASTAdView (ads are an outside service, not
// rebuilt here): an empty view holding its site, zone and request properties.
package com.MASTAdView;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class MASTAdView extends View {

	public static class AdRequest {
		public final HashMap<String, Object> properties = new HashMap<String, Object>();

		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}
	}

	public final int site;
	public final int zone;
	private final AdRequest adRequest = new AdRequest();

	public MASTAdView(Context context, int site, int zone) {
		super(context);
		this.site = site;
		this.zone = zone;
	}

	public void setUpdateTime(int seconds) {
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	/**
	 * Does nothing here, so no ad is ever fetched; in the MAST SDK, update requests a new ad.
	 */
	public void update() {
	}
}

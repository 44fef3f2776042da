// Plain stand-in for the WapStart Plus1 SDK's banner request (ads are an outside service).
package ru.wapstart.plus1.sdk;

public class Plus1BannerRequest {

	/**
	 * Drops the id, unlike the SDK.
	 */
	public Plus1BannerRequest setApplicationId(int applicationId) {
		return this;
	}
}

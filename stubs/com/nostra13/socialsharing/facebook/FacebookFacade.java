// Plain stand-in for the social sharing library's FacebookFacade: Facebook sign-in and its feed are
// an outside service that is not rebuilt here. Signing in always succeeds; a post with a message or
// a PNG image is kept as the last published one and reported as published through FacebookEvents.
package com.nostra13.socialsharing.facebook;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

public class FacebookFacade {

	public static String lastPublishedMessage;
	public static byte[] lastPublishedImage;

	private static boolean authorized;

	/**
	 * The app id is ignored here; the library uses it to set up the Facebook session.
	 */
	public FacebookFacade(Activity context, String appId) {
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void authorize(AuthListener listener) {
		authorized = true;
		listener.onAuthSucceed();
	}

	public void publishMessage(String message) {
		publishImage(null, message);
	}

	public void publishImage(byte[] image, String message) {
		boolean isPng = image == null || (image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G');
		if (message == null || !isPng) {
			FacebookEvents.onPostPublishingFailed();
			return;
		}
		lastPublishedMessage = message;
		lastPublishedImage = image;
		FacebookEvents.onPostPublished();
	}
}

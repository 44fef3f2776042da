// Stand-in for the social sharing library's Facebook event hub (not served by any registry).
package com.nostra13.socialsharing.facebook;

import com.nostra13.socialsharing.common.PostListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the outcome of each Facebook post to every registered PostListener.
 */
public final class FacebookEvents {

	private static final CopyOnWriteArrayList<PostListener> postListeners = new CopyOnWriteArrayList<PostListener>();

	private FacebookEvents() {
	}

	public static void addPostListener(PostListener listener) {
		postListeners.add(listener);
	}

	public static void removePostListener(PostListener listener) {
		postListeners.remove(listener);
	}

	static void onPostPublished() {
		for (PostListener listener : postListeners) {
			listener.onPostPublished();
		}
	}

	static void onPostPublishingFailed() {
		for (PostListener listener : postListeners) {
			listener.onPostPublishingFailed();
		}
	}
}

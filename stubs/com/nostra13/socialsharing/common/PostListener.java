// Stand-in for the social sharing library's PostListener (not served by any registry).
package com.nostra13.socialsharing.common;

public interface PostListener {
	void onPostPublished();

	void onPostPublishingFailed();
}

// Stand-in for the social sharing library's AuthListener (not served by any registry).
package com.nostra13.socialsharing.common;

public interface AuthListener {
	void onAuthSucceed();

	void onAuthFail(String error);
}

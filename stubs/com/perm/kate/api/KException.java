// Stand-in for the VK API client's KException (the client is not served by any registry).
package com.perm.kate.api;

/**
 * An error answer of the API, with its code.
 */
public class KException extends Exception {

	public int error_code;

	public KException(int error_code, String message) {
		super(message);
		this.error_code = error_code;
	}
}

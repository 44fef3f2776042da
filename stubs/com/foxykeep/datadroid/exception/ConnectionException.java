// Stand-in for DataDroid's ConnectionException (the library is not served by any registry).
package com.foxykeep.datadroid.exception;

/**
 * Thrown by an operation when the network call failed; the caller gets onRequestConnectionError.
 */
public class ConnectionException extends Exception {

	private final int mStatusCode;

	public ConnectionException() {
		this(null, -1);
	}

	public ConnectionException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}

// Stand-in for DataDroid's DataException (the library is not served by any registry).
package com.foxykeep.datadroid.exception;

/**
 * Thrown by an operation when the answer could not be used; the caller gets onRequestDataError.
 */
public class DataException extends Exception {

	public DataException() {
	}

	public DataException(String message) {
		super(message);
	}
}

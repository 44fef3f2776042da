/*
 * Wraps the message of a twitter4j exception from a sign-in step.
 */
package com.android.vk.group.twitter;

/**
 * Twitter refused a step of the sign-in.
 */
public class TwitterError extends Exception {

	public TwitterError(String message) {
		super(message);
	}
}

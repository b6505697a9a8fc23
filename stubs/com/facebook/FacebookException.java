// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

/**
 * An error of the Facebook service.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}

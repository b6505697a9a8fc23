// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

/**
 * The user cancelled the operation (a log-in or a dialog).
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}

// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

/**
 * The states a session goes through.
 */
public enum SessionState {
	/** New, with no token. */
	CREATED,
	/** New, with a cached token that can be opened without the log-in screen. */
	CREATED_TOKEN_LOADED,
	/** The log-in is under way. */
	OPENING,
	/** Signed in. */
	OPENED,
	/** The log-in failed (or was cancelled); the session cannot be used again. */
	CLOSED_LOGIN_FAILED
}

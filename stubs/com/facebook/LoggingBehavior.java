// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

/**
 * What the SDK may write to the log.
 */
public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}

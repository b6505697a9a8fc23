// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's process-wide settings.
 */
public final class Settings {

	private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	private Settings() {
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}

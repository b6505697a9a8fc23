/*
 * Session status callback whose handler ignores every state change and exception passed to it.
 */
package com.calvitec.twonav.app;

import com.facebook.Session;
import com.facebook.SessionState;

class NoOpSessionCallback implements Session.StatusCallback {
	private final TwoNavActivity activity;

	NoOpSessionCallback(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
    }
}

/*
 * Session status callback that notifies the activity only when the session reports itself open.
 * Other states and any exception passed in are ignored.
 */
package com.calvitec.twonav.app;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionOpenedCallback implements Session.StatusCallback {
	private final TwoNavActivity activity;

	SessionOpenedCallback(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            activity.onFacebookSessionOpened();
        }
    }
}

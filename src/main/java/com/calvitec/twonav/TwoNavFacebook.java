/*
 * Activity that opens a Facebook SDK session with email read permission and ties it to its own
 * lifecycle. onCreate reuses the process-wide active session, restores one from saved state, or
 * creates a new one, and registers itself in TwoNavActivity.facebookActivity. The shared
 * FacebookSessionCallback learns of state changes; it is attached in onStart and detached in
 * onStop. Login results come back through onActivityResult and must be forwarded to the session.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;

import java.util.Arrays;

public class TwoNavFacebook extends Activity {

    private Session.StatusCallback sessionCallback;
    TwoNavFacebook activity;
    AppSettings settings = new AppSettings();

    public TwoNavFacebook() {
        sessionCallback = new FacebookSessionCallback(this);
    }

    public static boolean isSessionOpen() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the session finish a login started by openForRead; it relies on onCreate
        // having set an active session.
        Session.getActiveSession().onActivityResult(this, requestCode,
                resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwoNavActivity.facebookActivity = this;
        // Access tokens go to the log only in a debuggable build.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                //restore session
                session = Session.restoreSession(this, null,
                        sessionCallback, savedInstanceState);
            }
            // If nothing was restored, a new session is created for this activity.
            if (session == null) {
                //create session
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // A new or restored session with a cached token is opened right away with the same
            // callback and permission.
            if (session.getState().equals(
                    SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this)
                        .setCallback(sessionCallback)
                        .setPermissions(Arrays.asList("email")));
            }
        }
        // This check also runs for a session that was already active. One neither opened nor
        // closed is opened for read. An opened or closed one goes through openActiveSession, whose
        // true argument allows login UI.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                    .setCallback(sessionCallback)
                    .setPermissions(Arrays.asList("email")));

        } else {
            if (sessionCallback == null) {
                sessionCallback = new FacebookSessionCallback(this);
            }
            Session.openActiveSession(this, true, sessionCallback);
            if (settings.debug) {
                Log.i("twonav", "***** facebook: openActiveSession ");
            }
        }

        activity = this;
    }

    @Override
    public void onDestroy() {
        if (settings.debug) Log.i("twonav", "***** facebook: onDestroy() ");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving lets onCreate restore the session after the activity is recreated.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the callback is attached only while the activity is visible.
        Session.getActiveSession().addCallback(sessionCallback);
    }

    @Override
    public void onStop() {
        if (settings.debug) Log.i("twonav", "***** facebook: onStop() ");
        super.onStop();
        Session.getActiveSession().removeCallback(sessionCallback);
    }

}

// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here, so opening a
// session ends in CLOSED_LOGIN_FAILED. Only a test's own call (signIn) opens a session.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A log-in session with the service; callbacks hear each change of state.
 */
public class Session {

	/** Hears the session's changes of state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** What to open a session with. */
	public static final class OpenRequest {

		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/** The permissions to ask for; no account signs in here, so none is ever granted. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	private static final String SAVED_STATE = "com.facebook.Session.state";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private GraphUser account;

	/** A new session; there is no token cache, so it holds no token. */
	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and, when the log-in screen is allowed, opens it (see openForRead);
	 * without the log-in screen there is no cached token to open it with, and the answer is null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI)
			return null;
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * The session saved in the bundle (saveSession), with the callback added; null when none was
	 * saved.
	 */
	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		String saved = bundle.getString(SAVED_STATE);
		if (saved == null)
			return null;
		Session session = new Session(context);
		// Only the state name is saved and restored, so a restored OPENED session has no account
		// and its "me" request answers a null user; the SDK saves the whole session with its
		// token.
		session.state = SessionState.valueOf(saved);
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null)
			bundle.putString(SAVED_STATE, session.state.name());
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Starts the log-in: the session is OPENING at once and, later on the main thread, the log-in
	 * fails (CLOSED_LOGIN_FAILED): no account can sign in here.
	 */
	public final void openForRead(OpenRequest request) {
		addCallback(request.callback);
		setState(SessionState.OPENING, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state == SessionState.OPENING)
					setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log-in failed: no account can sign in"));
			}
		});
	}

	/**
	 * The result of the log-in screen; no log-in screen is ever started here, so no result is
	 * this session's.
	 */
	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * For tests only: the account signs in; the session is OPENED and the "me" request answers
	 * this account.
	 */
	public final void signIn(GraphUser account) {
		this.account = account;
		setState(SessionState.OPENED, null);
	}

	final GraphUser getAccount() {
		return account;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, newState, exception);
	}
}

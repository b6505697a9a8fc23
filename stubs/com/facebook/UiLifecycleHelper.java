// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here, and its dialogs
// complete as cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

/**
 * Follows an activity's life for the SDK: hands activity results to the active session and to
 * the native dialog waiting for them.
 */
public class UiLifecycleHelper {

	private final Activity activity;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	/**
	 * Hands a result to the active session (its log-in screen). No native dialog can be presented
	 * here, so none waits for a result and the dialog callback is never called.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}
}

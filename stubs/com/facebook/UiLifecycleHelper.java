// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here, and its dialogs
// complete as cancelled; a native dialog's result reaches the dialog callback only when a test
// plays one.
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
		// The callback is ignored and no session hears it, unlike the SDK, which adds it to the
		// active session.
		this.activity = activity;
	}

	/**
	 * Hands a result to the active session (its log-in screen), and a native dialog's result to
	 * the dialog callback. A native dialog's result Intent carries its completion data
	 * (FacebookDialog.RESULT_DID_COMPLETE, RESULT_COMPLETION_GESTURE), or RESULT_ERROR when the
	 * dialog failed: the callback hears onComplete or onError with the Intent's extras. Nothing here
	 * presents a native dialog, so such a result only comes when a test plays one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
		if (dialogCallback == null || data == null)
			return;
		if (data.hasExtra(FacebookDialog.RESULT_ERROR))
			dialogCallback.onError(new FacebookDialog.PendingCall(), new FacebookException(data.getStringExtra(FacebookDialog.RESULT_ERROR)), data.getExtras());
		else if (data.hasExtra(FacebookDialog.RESULT_DID_COMPLETE))
			dialogCallback.onComplete(new FacebookDialog.PendingCall(), data.getExtras());
	}
}

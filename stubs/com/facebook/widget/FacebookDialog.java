// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here, and its dialogs
// complete as cancelled.
package com.facebook.widget;

import android.os.Bundle;

/**
 * The native share dialog's results.
 */
public class FacebookDialog {

	/** Result key: whether the dialog completed. */
	public static final String RESULT_DID_COMPLETE = "com.facebook.widget.FacebookDialog.didComplete";
	/** Result key: how the user closed the dialog ("post" or "cancel"). */
	public static final String RESULT_COMPLETION_GESTURE = "com.facebook.widget.FacebookDialog.completionGesture";
	/** Result key: the error message of a dialog that failed. */
	public static final String RESULT_ERROR = "com.facebook.widget.FacebookDialog.error";

	/** Hears how a presented dialog ended. */
	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	/** A dialog that has been presented and whose result has not come yet. */
	public static class PendingCall {
	}

	private FacebookDialog() {
	}

	/** Whether the dialog completed; a result without the entry did not (it was cancelled). */
	public static boolean getNativeDialogDidComplete(Bundle data) {
		return data.getBoolean(RESULT_DID_COMPLETE, false);
	}

	/** How the user closed the dialog; a result without the entry was cancelled. */
	public static String getNativeDialogCompletionGesture(Bundle data) {
		return data.getString(RESULT_COMPLETION_GESTURE, "cancel");
	}
}

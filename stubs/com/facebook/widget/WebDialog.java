// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here, and its dialogs
// complete as cancelled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * A web dialog of the service (the feed dialog). Once shown it completes as cancelled: its
 * listener hears FacebookOperationCanceledException and the dialog is dismissed.
 */
public class WebDialog extends Dialog {

	/** Hears how the dialog ended: the values on success, or the error. */
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** Builds the feed dialog (post a story) for a session. */
	public static class FeedDialogBuilder {

		private final Context context;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			// The session and parameters are ignored, so no story is posted, unlike the SDK's feed
			// dialog.
			this.context = context;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}

	private final OnCompleteListener listener;
	private boolean ended = false;

	WebDialog(Context context, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Shows the dialog; later, on the main thread, it completes as cancelled and is dismissed,
	 * unless a test has ended it first (end).
	 */
	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!ended)
					end(new Bundle(), new FacebookOperationCanceledException("The dialog was cancelled"));
			}
		});
	}

	/**
	 * For tests only: the user ends the dialog; the listener hears the values (a published story's
	 * "post_id") or the error, and the dialog is dismissed.
	 */
	public void end(Bundle values, FacebookException error) {
		ended = true;
		listener.onComplete(values, error);
		dismiss();
	}
}

// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Graph requests.
 */
public class Request {

	/** Hears the answer to a "me" request. */
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	/**
	 * Asks for the signed-in user of the session; the answer comes later on the main thread: the
	 * session's account, or no user when the session is not signed in.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = session.isOpened() ? session.getAccount() : null;
				callback.onCompleted(user, new Response());
			}
		});
	}
}

// Stand-in for the licence check client: there is no store to confirm a licence, so every check
// is refused.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes the licence check for the app. It needs no key: nothing is signed here.
 */
public class LicenseChecker {

	public LicenseChecker(Context context) {
	}

	/**
	 * Checks the licence; the answer comes later on the main thread and is always don't-allow
	 * (l.b()).
	 */
	public void checkAccess(final l callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.b();
			}
		});
	}
}

// Stand-in for Google Play services (the services check): the services always report available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	/** The services are present and usable. */
	public static final int SUCCESS = 0;

	private GooglePlayServicesUtil() {
	}

	/** The services are always available here. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/**
	 * Whether the user could mend the error (install or update the services). Nothing can be
	 * installed here, so no error is.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** The dialog that tells the user about a services error. */
	public static Dialog a(int errorCode, Activity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.create();
	}
}

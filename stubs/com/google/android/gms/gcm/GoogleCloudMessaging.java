// Stand-in for Google Play services push (GCM): registering gives a registration id made for the
// sender and the app, as a push server would; no message is ever sent by it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new GoogleCloudMessaging(app != null ? app : context);
		}
		return instance;
	}

	/**
	 * Registers this app with the push server for the sender and returns the registration id the
	 * server assigns: one id per sender and app package.
	 */
	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		try {
			// No push server is asked, unlike GCM; one sender and package always give one id.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] id = digest.digest((senderId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(id, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException ex) {
			throw new IOException(ex);
		}
	}
}

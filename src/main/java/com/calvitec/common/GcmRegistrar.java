/*
 * Registers the device for push messages once per app version and keeps the registration id in the
 * activity's private preferences. register takes the activity from the current CompeApplication
 * session, so a session must have been started or restored first. If Play Services are available
 * and no usable id is stored, it posts a RegisterRunnable to the UI thread, which starts the
 * background RegisterTask that obtains and stores the id. The fields regId, gcm and activity are
 * package-visible because that task reads and writes them.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public final class GcmRegistrar {

    final static String TAG = "GCM_COMPE";
    String regId;
    GoogleCloudMessaging gcm;
    Activity activity = null;

    /**
     * Reads the versionCode of the running package; a missing package becomes an unchecked
     * exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The preferences file is named after the activity's simple class name, so the stored id is
     * tied to whichever activity register last saw; activity must be set before any call.
     */
    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public final String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // An id saved under another versionCode is treated as missing, which forces a fresh
        // registration after an update; a record without appVersion reads as Integer.MIN_VALUE.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    protected final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences();
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, and RegisterTask calls this from its background thread.
        editor.commit();
    }

    public final void register() {
        activity = CompeApplication.getSession().getActivity();
        boolean googlePlayServicesAvailable = false;
        // Check device for Play Services APK.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (resultCode == 0) { // 0: services available
            googlePlayServicesAvailable = true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                GooglePlayServicesUtil.a(resultCode, activity).show();

            } else {
                Log.i(TAG, "This device is not supported.");
                // An unrecoverable result closes the activity; the method still runs on and only
                // logs below.
                activity.finish();
            }
        }
        if (googlePlayServicesAvailable) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            String _regid = getRegistrationId(activity.getApplicationContext());
            if (_regid.isEmpty()) {
                // Registration itself happens in RegisterTask; runOnUiThread makes the AsyncTask
                // get created and executed on the UI thread.
                activity.runOnUiThread(new RegisterRunnable(this));
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

}

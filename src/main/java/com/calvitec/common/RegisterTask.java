/*
 * Performs the push registration off the UI thread for a GcmRegistrar and logs the outcome. The
 * background step obtains an id for the session's sender id, hands it to the session and stores it
 * with the current app version; onPostExecute logs the success or error text.
 */
package com.calvitec.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegisterTask extends AsyncTask {

    final GcmRegistrar registrar;

    RegisterTask(GcmRegistrar registrar) {
        this.registrar = registrar;
    }

    private String doRegistration() {
        String msg;
        try {
            Context context = registrar.activity.getApplicationContext();
            // gcm is normally set by register; this covers the case where it is still null.
            if (registrar.gcm == null) {
                registrar.gcm = GoogleCloudMessaging.getInstance(context);
            }
            String senderId = CompeApplication.getSession().getSenderId();
            // Registers the application with the GCM servers
            registrar.regId = registrar.gcm.register(senderId);
            msg = "Device registered, registration ID=" + registrar.regId;

            CompeApplication.getSession().setRegistrationId(registrar.regId);

            // Persist the regID - no need to register again.
            registrar.storeRegistrationId(context, registrar.regId);
        } catch (IOException ex) {
            // An IOException leaves regId as it was and stores nothing; only the error text is
            // returned.
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doRegistration();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Log.d(GcmRegistrar.TAG, (String) result);
    }
}

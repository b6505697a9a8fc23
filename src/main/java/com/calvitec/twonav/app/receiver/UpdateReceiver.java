/*
 * Broadcast receiver that turns six update actions into calls on the running base activity
 * instance: three for the application and three for the system image. For each kind there is an
 * availability action, a ready action and an error action. Availability actions read a version
 * number, version name, Url, file size and file from the intent extras. Ready actions read the
 * number, name and file, and error actions read nothing. Each value read is logged at debug level
 * before the dispatch. Any exception from the dispatch is logged as a warning and never escapes
 * the receiver, and unknown actions do nothing.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.calvitec.twonav.app.TwoNav.appupdateavailable".equals(intent.getAction())) {
            // application update is available
            Log.i(UpdateReceiver.class.getName(), "New APP version");
            // Bundle's getInt gives 0 for a missing key and getString gives null, so missing
            // extras reach the activity as 0 or null, not as an error.
            int VersionNumber = intent.getExtras().getInt("VersionNumber");
            Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + VersionNumber);
            String VersionName = intent.getExtras().getString("VersionName");
            Log.d(UpdateReceiver.class.getName(), "VersionName: " + VersionName);
            String Url = intent.getExtras().getString("Url");
            Log.d(UpdateReceiver.class.getName(), "Url: " + Url);
            int FileSize = intent.getExtras().getInt("FileSize");
            Log.d(UpdateReceiver.class.getName(), "FileSize: " + FileSize);
            String File = intent.getExtras().getString("File");
            Log.d(UpdateReceiver.class.getName(), "File: " + File);
            try {
                // The application availability dispatch passes all five values read above, in the
                // same order.
                TwoNavBaseActivity.getInstance().dispatchAppUpdateAvailable(
                    VersionNumber, VersionName, Url, FileSize, File);
            } catch (Exception e) {
                Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update available to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.appupdate".equals(intent.getAction())) {
            // application update is now available
            Log.i(UpdateReceiver.class.getName(), "New APP version");
            // The ready action reads no Url or size; only the number, name and file matter once
            // the file is in place.
            int VersionNumber = intent.getExtras().getInt("VersionNumber");
            Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + VersionNumber);
            String VersionName = intent.getExtras().getString("VersionName");
            Log.d(UpdateReceiver.class.getName(), "VersionName: " + VersionName);
            String File = intent.getExtras().getString("File");
            Log.d(UpdateReceiver.class.getName(), "File: " + File);
            try {
                // Ready dispatch: takes the version number, name and file.
                TwoNavBaseActivity.getInstance().dispatchAppUpdateReady(VersionNumber, VersionName, File);
            } catch (Exception e) {
                Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.appupdateerror".equals(intent.getAction())) {
            // application update error
            Log.i(UpdateReceiver.class.getName(), "APP Update download error");
            // Error actions read no extras, so they work even on an intent that has none.
            try {
                TwoNavBaseActivity.getInstance().dispatchAppUpdateError();
            } catch (Exception e) {
                Log.w(UpdateReceiver.class.getName(), "Could not notify TwoNav update error to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.romupdateavailable".equals(intent.getAction())) {
            // system upgrade is available
            Log.i(UpdateReceiver.class.getName(), "New ROM version");
            // The system-image availability action reads and logs the same five extras as the
            // application one.
            int VersionNumber = intent.getExtras().getInt("VersionNumber");
            Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + VersionNumber);
            String VersionName = intent.getExtras().getString("VersionName");
            Log.d(UpdateReceiver.class.getName(), "VersionName: " + VersionName);
            String Url = intent.getExtras().getString("Url");
            Log.d(UpdateReceiver.class.getName(), "Url: " + Url);
            int FileSize = intent.getExtras().getInt("FileSize");
            Log.d(UpdateReceiver.class.getName(), "FileSize: " + FileSize);
            String File = intent.getExtras().getString("File");
            Log.d(UpdateReceiver.class.getName(), "File: " + File);
            try {
                // Only the version number, name and Url are passed to this dispatch.
                TwoNavBaseActivity.getInstance().dispatchRomUpdateAvailable(VersionNumber, VersionName, Url);
             } catch (Exception e) {
                 Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update available to activity", e);
             }
        } else if ("com.calvitec.twonav.app.TwoNav.romupdate".equals(intent.getAction())) {
            // system upgrade is now available
            Log.i(UpdateReceiver.class.getName(), "New ROM version");
            // The system-image ready action reads the same three extras as the application ready
            // action.
            int VersionNumber = intent.getExtras().getInt("VersionNumber");
            Log.d(UpdateReceiver.class.getName(), "VersionNumber: " + VersionNumber);
            String VersionName = intent.getExtras().getString("VersionName");
            Log.d(UpdateReceiver.class.getName(), "VersionName: " + VersionName);
            String File = intent.getExtras().getString("File");
            Log.d(UpdateReceiver.class.getName(), "File: " + File);
            try {
                // The activity receives the number, name and file for the system-image update.
                TwoNavBaseActivity.getInstance().dispatchRomUpdateReady(VersionNumber, VersionName, File);
            } catch (Exception e) {
                Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.romupdateerror".equals(intent.getAction())) {
            // system upgrade error
            Log.i(UpdateReceiver.class.getName(), "ROM Update download error");
            try {
                // As with the application error, no data goes along with this call.
                TwoNavBaseActivity.getInstance().dispatchRomUpdateError();
            } catch (Exception e) {
                Log.w(UpdateReceiver.class.getName(), "Could not notify ROM update error to activity", e);
            }
        }
    }

}

/*
 * Broadcast receiver that opens the main activity when it gets the start action; any other action
 * is ignored.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public class LaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left of equals, so a null action just fails the test.
        if ("com.calvitec.twonav.app.TwoNav.start".equals(intent.getAction())) {
            Log.i(LaunchReceiver.class.getName(), "Launching TwoNav Activity");

            Intent initintent = new Intent(context, TwoNavActivity.class);
            // A receiver's context is not an activity, so startActivity needs the new-task flag to
            // work from here.
            initintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(initintent);

            Log.i(LaunchReceiver.class.getName(), "TwoNav Activity launched");
        }
    }

}

/*
 * Broadcast receiver that turns four actions into calls on the running base activity instance:
 * power connected, power disconnected, battery low and battery ok. Each dispatch sits in its own
 * try block, so any exception from getting the instance or from its handler is logged as an error.
 * The broadcast then still finishes normally. Actions that match none of the four are ignored.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.calvitec.twonav.app.TwoNav.powerconnected".equals(intent.getAction())) {
            Log.i(PowerReceiver.class.getName(), "Power connected");
            try {
                // Any failure here, including a missing instance, is caught below and never leaves
                // onReceive.
                TwoNavBaseActivity.getInstance().dispatchPowerConnected();
            } catch (Exception e) {
                Log.e(PowerReceiver.class.getName(), "Could not notify power connected to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.powerdisconnected".equals(intent.getAction())) {
            Log.i(PowerReceiver.class.getName(), "Power disconnected");
            try {
                TwoNavBaseActivity.getInstance().dispatchPowerDisconnected();
            } catch (Exception e) {
                Log.e(PowerReceiver.class.getName(), "Could not notify power disconnected to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.batterylow".equals(intent.getAction())) {
            Log.i(PowerReceiver.class.getName(), "Battery low");
            try {
                TwoNavBaseActivity.getInstance().dispatchBatteryLow();
            } catch (Exception e) {
                Log.e(PowerReceiver.class.getName(), "Could not notify battery low to activity", e);
            }
        } else if ("com.calvitec.twonav.app.TwoNav.batteryok".equals(intent.getAction())) {
            Log.i(PowerReceiver.class.getName(), "Battery ok");
            try {
                TwoNavBaseActivity.getInstance().dispatchBatteryOk();
            } catch (Exception e) {
                Log.e(PowerReceiver.class.getName(), "Could not notify battery OK to activity", e);
            }
        }
    }

}

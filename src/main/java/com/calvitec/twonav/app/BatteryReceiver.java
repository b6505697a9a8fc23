/*
 * Broadcast receiver that copies the battery status and charge level from each received intent
 * into fields of the owning TwoNavActivity.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver 
{
    final TwoNavActivity activity;

    BatteryReceiver(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // A missing extra is stored as -1, so -1 in either field means unknown, not an empty
        // battery.
        activity.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        activity.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
}

/*
 * Stores one computed heart rate in the manager's heartRate field when run on the UI thread, and
 * logs it only when debugging is on and it is above zero.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

final class HeartRateUpdateRunnable implements Runnable {
    final HeartRateListener listener;
    final int heartRate;

    HeartRateUpdateRunnable(HeartRateListener listener, int heartRate) {
        this.listener = listener;
        this.heartRate = heartRate;
    }

    @Override
    public final void run() {
        listener.manager.heartRate = heartRate;
        if (TwoNavActivity.settings.debugEnabled && listener.manager.heartRate > 0)
            Log.i("ANT+", "TwoNavANT HRM " + listener.manager.heartRate );
    }
}

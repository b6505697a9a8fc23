/*
 * Stores one speed reading, converted to float, in the manager's speed field on the UI thread,
 * logging it only when debugging is on and above zero.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class SpeedUpdateRunnable implements Runnable {
    final SpeedListener listener;
    final BigDecimal speed;

    SpeedUpdateRunnable(SpeedListener listener, BigDecimal speed) {
        this.listener = listener;
        this.speed = speed;
    }

    @Override
    public final void run() {
        listener.manager.speed = speed.floatValue();
        if (TwoNavActivity.settings.debugEnabled && listener.manager.speed > 0)
            Log.i("ANT+", "TwoNavANT Speed " + listener.manager.speed );
    }
}

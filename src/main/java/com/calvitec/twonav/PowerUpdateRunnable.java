/*
 * Stores one calculated power reading, converted to float, in the manager's calculatedPower field
 * on the UI thread; unlike cadence and speed, the debug log also records zero.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class PowerUpdateRunnable implements Runnable {
    final PowerListener listener;
    final BigDecimal power;

    PowerUpdateRunnable(PowerListener listener, BigDecimal power) {
        this.listener = listener;
        this.power = power;
    }

    @Override
    public final void run() {
        listener.manager.calculatedPower = power.floatValue();
        if (TwoNavActivity.settings.debugEnabled)
            Log.i("ANT+", "TwoNavANT CalculatedPower = " + listener.manager.calculatedPower);
    }
}

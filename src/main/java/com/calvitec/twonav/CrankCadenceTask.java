/*
 * Writes one crank-cadence reading into the manager's calculatedCrankCadence and logs it when
 * debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class CrankCadenceTask implements Runnable {
    final CrankCadenceListener listener;
    final BigDecimal crankCadence;
    CrankCadenceTask(CrankCadenceListener listener, BigDecimal crankCadence) {
        this.listener = listener;
        this.crankCadence = crankCadence;
    }
    @Override
    public final void run() {
        // floatValue() rounds to the nearest float, and a value beyond the float range becomes
        // infinity.
        listener.manager.calculatedCrankCadence = crankCadence.floatValue();
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT CalculatedCrankCadence  = " + listener.manager.calculatedCrankCadence);
    }
}

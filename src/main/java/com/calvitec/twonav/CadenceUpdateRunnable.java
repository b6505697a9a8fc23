/*
 * Stores one cadence reading, converted from BigDecimal to float, in the manager's cadence field
 * when run on the UI thread.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class CadenceUpdateRunnable implements Runnable {
    final CadenceListener listener;
    final BigDecimal cadence;

    CadenceUpdateRunnable(CadenceListener listener, BigDecimal cadence) {
        this.listener = listener;
        this.cadence = cadence;
    }

    @Override
    public final void run() {
        listener.manager.cadence = cadence.floatValue();
        // A zero cadence is still stored but is logged only when debugging is on and the value is
        // above zero.
        if (TwoNavActivity.settings.debugEnabled && listener.manager.cadence > 0)
            Log.i("ANT+", "TwoNavANT Cadence " + listener.manager.cadence);
    }
}

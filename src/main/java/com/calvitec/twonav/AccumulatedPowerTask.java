/*
 * As a Runnable, copies one accumulated-power total and one instantaneous-power value into the
 * AntSensorManager reached through its AccumulatedPowerListener owner, then logs both when debug
 * is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

final class AccumulatedPowerTask implements Runnable {
    final AccumulatedPowerListener owner;
    final long accumulatedPower;
    final int instantaneousPower;
    AccumulatedPowerTask(AccumulatedPowerListener owner, long accumulatedPower, int instantaneousPower) {
        this.owner = owner;
        this.accumulatedPower = accumulatedPower;
        this.instantaneousPower = instantaneousPower;
    }
    @Override
    public final void run() {
        // The long total is converted to the float field, so totals above 16,777,216 (2^24) may be
        // stored rounded to the nearest representable float.
        owner.manager.accumulatedPower = accumulatedPower;
        owner.manager.instantaneousPower = instantaneousPower;
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT AccumulatedPower  = " + owner.manager.accumulatedPower);
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT InstantaneousPower  = " + owner.manager.instantaneousPower);
    }
}

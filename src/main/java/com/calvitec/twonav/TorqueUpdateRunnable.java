/*
 * Stores one pair of left and right torque effectiveness readings, converted from BigDecimal to
 * float, in the manager; both fields change within one UI-thread task, so other UI-thread code
 * sees them as a pair.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class TorqueUpdateRunnable implements Runnable {
    final TorqueListener listener;
    final BigDecimal leftEffectiveness;
    final BigDecimal rightEffectiveness;

    TorqueUpdateRunnable(TorqueListener listener, BigDecimal leftEffectiveness, BigDecimal rightEffectiveness) {
        this.listener = listener;
        this.leftEffectiveness = leftEffectiveness;
        this.rightEffectiveness = rightEffectiveness;
    }

    @Override
    public final void run() {
        listener.manager.leftTorqueEffectiveness = leftEffectiveness.floatValue();
        listener.manager.rightTorqueEffectiveness = rightEffectiveness.floatValue();
        // Both sides are logged whenever debugging is on, zero values included, as two separate
        // entries.
        if (TwoNavActivity.settings.debugEnabled) {
            Log.i("ANT+", "TwoNavANT LeftTorqueEffectiveness = " + listener.manager.leftTorqueEffectiveness);
            Log.i("ANT+", "TwoNavANT RightTorqueEffectiveness = " + listener.manager.rightTorqueEffectiveness);
        }
    }
}

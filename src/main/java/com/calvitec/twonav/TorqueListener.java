/*
 * Implements af so that a posts each pair of left and right torque effectiveness values to the UI
 * thread as one TorqueUpdateRunnable.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

final class TorqueListener implements com.dsi.ant.plugins.antplus.pcc.af {
    final AntSensorManager manager;

    TorqueListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(BigDecimal leftTorqueEffectiveness, BigDecimal rightTorqueEffectiveness) {
        manager.activity.runOnUiThread(new TorqueUpdateRunnable(this, leftTorqueEffectiveness, rightTorqueEffectiveness));
    }
}

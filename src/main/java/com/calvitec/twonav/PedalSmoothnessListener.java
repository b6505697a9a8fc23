/*
 * Implements aa so that a posts each pair of left and right pedal smoothness values to the UI
 * thread as one PedalSmoothnessUpdater.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

final class PedalSmoothnessListener implements com.dsi.ant.plugins.antplus.pcc.aa {
    final AntSensorManager manager;

    PedalSmoothnessListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness) {
        manager.activity.runOnUiThread(new PedalSmoothnessUpdater(this, leftPedalSmoothness, rightPedalSmoothness));
    }
}

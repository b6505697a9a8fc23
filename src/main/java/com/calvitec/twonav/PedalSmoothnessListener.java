package com.calvitec.twonav;

import java.math.BigDecimal;

/**
 * Sends the left and right pedal smoothness to the UI thread as a pair.
 */
final class PedalSmoothnessListener implements com.dsi.ant.plugins.antplus.pcc.aa {
    final AntSensorManager activity;

    PedalSmoothnessListener(AntSensorManager activity) {
        this.activity = activity;
    }

    @Override
    public final void a(BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness) {
        activity.activity.runOnUiThread(new PedalSmoothnessUpdater(this, leftPedalSmoothness, rightPedalSmoothness));
    }
}

package com.calvitec.twonav;

import java.math.BigDecimal;

/**
 * Passes the simulated speed to the base class and forwards calculated speeds to the UI thread.
 */
final class SpeedListener extends com.dsi.ant.plugins.antplus.pcc.ak {
    final AntSensorManager activity;

    SpeedListener(AntSensorManager activity, BigDecimal simSpeed) {
        super(simSpeed);
        this.activity = activity;
    }

    @Override
    public final void a(BigDecimal calculatedSpeed) {
        activity.activity.runOnUiThread(new SpeedUpdateRunnable(this, calculatedSpeed));
    }
}

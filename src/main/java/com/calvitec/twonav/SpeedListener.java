package com.calvitec.twonav;

import java.math.BigDecimal;

/**
 * Passes the wheel circumference to the base class and forwards calculated speeds to the UI thread.
 */
final class SpeedListener extends com.dsi.ant.plugins.antplus.pcc.ak {
    final AntSensorManager manager;

    SpeedListener(AntSensorManager manager, BigDecimal wheelCircumference) {
        super(wheelCircumference);
        this.manager = manager;
    }

    @Override
    public final void a(BigDecimal calculatedSpeed) {
        manager.activity.runOnUiThread(new SpeedUpdateRunnable(this, calculatedSpeed));
    }
}

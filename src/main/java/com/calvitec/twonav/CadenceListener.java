package com.calvitec.twonav;

import java.math.BigDecimal;

/**
 * Sends each calculated cadence to the UI thread.
 */
final class CadenceListener implements com.dsi.ant.plugins.antplus.pcc.b {
    final AntSensorManager activity;

    CadenceListener(AntSensorManager activity) {
        this.activity = activity;
    }

    @Override
    public final void a(BigDecimal calculatedCadence) {
        activity.activity.runOnUiThread(new CadenceUpdateRunnable(this, calculatedCadence));
    }
}

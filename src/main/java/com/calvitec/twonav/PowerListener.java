package com.calvitec.twonav;

import java.math.BigDecimal;

/**
 * Sends each calculated power value to the UI thread.
 */
final class PowerListener implements com.dsi.ant.plugins.antplus.pcc.t {
    final AntSensorManager activity;

    PowerListener(AntSensorManager activity) {
        this.activity = activity;
    }

    @Override
    public final void a(BigDecimal calculatedPower) {
        activity.activity.runOnUiThread(new PowerUpdateRunnable(this, calculatedPower));
    }
}

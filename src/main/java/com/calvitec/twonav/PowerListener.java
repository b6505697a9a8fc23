/*
 * Implements t so that a posts each calculated power value to the UI thread as a
 * PowerUpdateRunnable for the manager.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

final class PowerListener implements com.dsi.ant.plugins.antplus.pcc.t {
    final AntSensorManager manager;

    PowerListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(BigDecimal calculatedPower) {
        manager.activity.runOnUiThread(new PowerUpdateRunnable(this, calculatedPower));
    }
}

/*
 * Implements b so that a(BigDecimal) hands each calculated cadence to the UI thread as a
 * CadenceUpdateRunnable for the manager.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

final class CadenceListener implements com.dsi.ant.plugins.antplus.pcc.b {
    final AntSensorManager manager;

    CadenceListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(BigDecimal calculatedCadence) {
        manager.activity.runOnUiThread(new CadenceUpdateRunnable(this, calculatedCadence));
    }
}

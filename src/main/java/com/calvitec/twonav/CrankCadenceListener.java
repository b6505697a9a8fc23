/*
 * Receives crank cadence as a BigDecimal and posts it as a CrankCadenceTask, so the manager's
 * field is written on the UI thread.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

final class CrankCadenceListener implements com.dsi.ant.plugins.antplus.pcc.s {
    final AntSensorManager manager;
    CrankCadenceListener(AntSensorManager manager) {
        this.manager = manager;
    }
    @Override
    public final void a(BigDecimal crankCadence) {
        manager.activity.runOnUiThread(new CrankCadenceTask(this, crankCadence));
    }
}

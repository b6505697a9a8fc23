/*
 * Receives each cadence device-state change and posts it as a CadenceDeathTask to the UI thread,
 * so cadencePcc is changed only there.
 */
package com.calvitec.twonav;

final class CadenceDeathListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntSensorManager manager;
    CadenceDeathListener(AntSensorManager manager) {
        this.manager = manager;
    }
    @Override
    public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
        manager.activity.runOnUiThread(new CadenceDeathTask(this, newDeviceState));
    }
}

package com.calvitec.twonav;

/**
 * Moves each device state change of the power meter onto the UI thread.
 */
final class PowerDeathListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntSensorManager manager;

    PowerDeathListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
        // Every state change is forwarded, and PowerDeathTask acts only on DEAD.
        manager.activity.runOnUiThread(new PowerDeathTask(this, newDeviceState));
    }
}

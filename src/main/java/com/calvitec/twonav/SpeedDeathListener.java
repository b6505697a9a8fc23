package com.calvitec.twonav;

/**
 * Moves each device state change of the speed sensor onto the UI thread.
 */
final class SpeedDeathListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntSensorManager manager;

    SpeedDeathListener(AntSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
        // Every state change is forwarded, and SpeedDeathTask acts only on DEAD.
        manager.activity.runOnUiThread(new SpeedDeathTask(this, newDeviceState));
    }
}

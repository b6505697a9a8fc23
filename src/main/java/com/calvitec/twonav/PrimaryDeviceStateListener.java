package com.calvitec.twonav;

/**
 * Moves each device state change of the first sensor onto the UI thread.
 */
final class PrimaryDeviceStateListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntSensorManager activity;

    PrimaryDeviceStateListener(AntSensorManager activity) {
        this.activity = activity;
    }

    @Override
    public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
        activity.activity.runOnUiThread(new PrimaryDeviceStateRunnable(this, newDeviceState));
    }
}

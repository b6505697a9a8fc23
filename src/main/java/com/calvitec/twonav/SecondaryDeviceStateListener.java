package com.calvitec.twonav;

/**
 * Moves each device state change of the second sensor onto the UI thread.
 */
final class SecondaryDeviceStateListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntSensorManager activity;

    SecondaryDeviceStateListener(AntSensorManager activity) {
        this.activity = activity;
    }

    @Override
    public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
        activity.activity.runOnUiThread(new SecondaryDeviceStateRunnable(this, newDeviceState));
    }
}

/*
 * Receives each heart-rate device-state change and posts it as a HeartRateDeathTask to the UI
 * thread, so hrmPcc is changed only there.
 */
package com.calvitec.twonav;

final class HeartRateDeathListener implements com.dsi.ant.plugins.antplus.pccbase.f {
	final AntSensorManager manager;
    HeartRateDeathListener(AntSensorManager manager) {
        this.manager = manager;
    }
	
	@Override
	public final void a(com.dsi.ant.plugins.antplus.pcc.a.d newDeviceState) {
		manager.activity.runOnUiThread(new HeartRateDeathTask(this, newDeviceState));
	}
}

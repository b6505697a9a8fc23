/*
 * Handles the result of opening a cadence connection. On SUCCESS it stores the handle as
 * cadencePcc, attaches a CadenceListener, reports CAD success through a ServerCommand and clears
 * cadenceConnecting. Any other code is only logged, and the flag stays set.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

final class CadenceResultListener implements com.dsi.ant.plugins.antplus.pccbase.g {
	final AntSensorManager manager;
	CadenceResultListener(AntSensorManager manager) {
		this.manager = manager;
	}
	@Override
	public final void a(com.dsi.ant.plugins.antplus.pccbase.a_2 result,
			com.dsi.ant.plugins.antplus.pcc.a.g resultCode,
			com.dsi.ant.plugins.antplus.pcc.a.d initialDeviceState) {
		com.dsi.ant.plugins.antplus.pcc.a_2 cadPcc = (com.dsi.ant.plugins.antplus.pcc.a_2) result;
		if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT CAD onResultReceived " + resultCode);
		
		if (resultCode == com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS) {
		    manager.cadencePcc  = cadPcc;
		    manager.cadencePcc .a(new CadenceListener(manager));
		    // When c() on the new handle returns true, a SpeedRequestRunnable is posted;
		    // SpeedResultListener does the reverse with CadenceRequestRunnable.
		    if (manager.cadencePcc .c()) {
		        manager.activity.runOnUiThread(new SpeedRequestRunnable(manager));
		    }
		    
		    new ServerCommand(manager.activity, "ANT_ConnectDeviceSUCCESS", "CAD").execute();
		    manager.cadenceConnecting = false;
		}
	}
}

/*
 * On SUCCESS, stores the speed handle as speedPcc, attaches a SpeedListener with the wheel
 * circumference, possibly posts a CadenceRequestRunnable, reports SPD success and clears
 * speedConnecting. Other result codes are only logged.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class SpeedResultListener implements com.dsi.ant.plugins.antplus.pccbase.g {
	final AntSensorManager manager;
	SpeedResultListener(AntSensorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void a(com.dsi.ant.plugins.antplus.pccbase.a_2 result, com.dsi.ant.plugins.antplus.pcc.a.g resultCode,
			com.dsi.ant.plugins.antplus.pcc.a.d initialDeviceState) {
	    com.dsi.ant.plugins.antplus.pcc.ai spdPcc = (com.dsi.ant.plugins.antplus.pcc.ai) result;
	    if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT SPD onResultReceived " + resultCode);
		
		if (resultCode == com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS) {
		    manager.speedPcc = spdPcc;
		    // Wheel circumference is passed in metres
		    manager.speedPcc.a(new SpeedListener(manager, new BigDecimal(manager.wheelCircumferenceMm / 1000f)));
		    
		    // When c() returns true, a CadenceRequestRunnable is posted, which mirrors the
		    // SpeedRequestRunnable posted by CadenceResultListener.
		    if (manager.speedPcc.c()) {
		        manager.activity.runOnUiThread(new CadenceRequestRunnable(manager));
		    }
			new ServerCommand(manager.activity, "ANT_ConnectDeviceSUCCESS", "SPD").execute();
			manager.speedConnecting = false;
		}
	}
}

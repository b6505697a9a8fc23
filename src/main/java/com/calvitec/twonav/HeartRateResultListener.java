/*
 * On SUCCESS, stores the heart-rate handle as hrmPcc, attaches a HeartRateListener bound to the
 * manager, reports HRM success through a ServerCommand and clears heartRateConnecting. Other
 * result codes are only logged when debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.cr;

/**
 * Initialises the HRM PCC when it is found
 */
final class HeartRateResultListener implements com.dsi.ant.plugins.antplus.pccbase.g {
    final AntSensorManager manager;
    HeartRateResultListener(AntSensorManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void a(com.dsi.ant.plugins.antplus.pccbase.a_2 result, com.dsi.ant.plugins.antplus.pcc.a.g resultCode,
            com.dsi.ant.plugins.antplus.pcc.a.d initialDeviceState) {
        // The cast runs before the code is checked; a null result casts without error, and only
        // the SUCCESS branch uses it.
        cr hrPcc = (cr) result;
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT HRM onResultReceived " + resultCode);
        
		if (resultCode == com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS) {
		    manager.hrmPcc = hrPcc;
		    manager.hrmPcc.a(new HeartRateListener(manager));
		    
		    new ServerCommand(manager.activity, "ANT_ConnectDeviceSUCCESS", "HRM").execute();
		    // Cleared only here, so a failed result leaves heartRateConnecting true.
		    manager.heartRateConnecting = false;
		}
		
    }
}

/*
 * On SUCCESS, stores the bike-power handle as powerPcc, attaches one listener for each kind of
 * power data, reports POW success through a ServerCommand and clears powerConnecting. Other result
 * codes are only logged when debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

final class PowerResultListener implements com.dsi.ant.plugins.antplus.pccbase.g {
    final AntSensorManager manager;
    PowerResultListener(AntSensorManager manager) {
        this.manager = manager;
    }
    @Override
    public final void a(com.dsi.ant.plugins.antplus.pccbase.a_2 result, com.dsi.ant.plugins.antplus.pcc.a.g resultCode,
            com.dsi.ant.plugins.antplus.pcc.a.d initialDeviceState) {
        AntPlusBikePowerPcc powerPcc = (AntPlusBikePowerPcc) result;
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT POW onResultReceived " + resultCode);
		
        if (resultCode == com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS) {
            manager.powerPcc = powerPcc;
            // Subscribe to the power meter's data events
            manager.powerPcc.a(new PowerListener(manager));
            // Each listener is bound to the manager. For example, AccumulatedPowerTask, which
            // holds an AccumulatedPowerListener, writes accumulatedPower and instantaneousPower,
            // and CrankCadenceTask writes calculatedCrankCadence.
            manager.powerPcc.a(new TorqueListener(manager));
            manager.powerPcc.a(new PedalSmoothnessListener(manager));
            manager.powerPcc.a(new InstantaneousCadenceListener(manager));
            manager.powerPcc.a(new PedalPowerListener(manager));
            manager.powerPcc.a(new AccumulatedPowerListener(manager));
            manager.powerPcc.a(new CrankCadenceListener(manager));
            
            new ServerCommand(manager.activity, "ANT_ConnectDeviceSUCCESS", "POW").execute();
            // Only powerConnecting is cleared here; unlike the cadence and speed listeners, no
            // follow-up request runnable is posted.
            manager.powerConnecting = false;
        }
    }
}

/*
 * Receives RSSI updates with their device number and only logs them when debug is on; it neither
 * reads nor changes manager state.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.dq;

final class RssiListener implements dq {
    final AntSensorManager manager;
    RssiListener(AntSensorManager manager) {
        this.manager = manager;
    }
    @Override
    public final void a(int rssi, int deviceNumber) {
        if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT onRssiUpdate " + rssi + "/" + deviceNumber);
	}
}

/*
 * Runs on the sensor's Timer thread 30 seconds after connectGatt and disconnects unless
 * cancelTimeout cancelled it first.
 */
package com.calvitec.twonav.bluetooth;

import android.util.Log;

import java.util.TimerTask;

final class DisconnectTimerTask extends TimerTask {
    final BaseSensor sensor;

    DisconnectTimerTask(BaseSensor s){
        sensor = s;
    }

    @Override public final void run() {
        Log.d("Ble Devices", "Timer Device disconnected");
        sensor.disconnect();
    }
}

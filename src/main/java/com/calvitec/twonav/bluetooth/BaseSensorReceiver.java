/*
 * Routes two app broadcasts to its sensor: closing GATT clients disconnects it, and a bonded
 * notice releases one permit on bondSemaphore for a thread waiting on it.
 */
package com.calvitec.twonav.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BaseSensorReceiver extends BroadcastReceiver{
    final BaseSensor sensor;

    BaseSensorReceiver(BaseSensor s){
        sensor = s;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "CLOSE_BLE_GATT_CLIENTS":
                sensor.disconnect();
                break;
            case "BLE_DEVICE_IS_BONDED":
                sensor.bondSemaphore.release();
                break;
            default:
                break;
        }
    }
}

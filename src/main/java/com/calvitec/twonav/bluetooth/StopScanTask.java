/*
 * Ends a BaseSensor LE scan 3 seconds after it starts, using the same callback instance that
 * started it.
 */
package com.calvitec.twonav.bluetooth;

final class StopScanTask implements Runnable {
    final BaseSensor sensor;

    StopScanTask(BaseSensor s){
        sensor = s;
    }

    @Override
    public final void run() {
        sensor.getBluetoothAdapter().stopLeScan(sensor.scanCallback);
    }
}

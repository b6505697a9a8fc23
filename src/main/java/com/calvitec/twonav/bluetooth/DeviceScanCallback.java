/*
 * Collects LE scan results for BaseSensor.scan into the shared foundDevices list, adding each
 * device once; BluetoothDevice equality is by address, so repeated advertisements of one device
 * are ignored.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    final BaseSensor sensor;

    DeviceScanCallback(BaseSensor s){
        sensor = s;
    }

    @Override public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!BluetoothSensorManager.foundDevices.contains(device)) {
            BluetoothSensorManager.foundDevices.add(device);
            Log.d("Ble Devices", "New BLE device discovered. ADD: " + BluetoothSensorManager.describeDevice(device));
        }
    }
}

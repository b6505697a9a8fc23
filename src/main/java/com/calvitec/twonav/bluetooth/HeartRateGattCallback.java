/*
 * Drives a HeartRateSensor through the GATT lifecycle: a connected state triggers service
 * discovery, success there hands the Heart Rate service UUID to discoverService, and a
 * disconnected state tears the sensor down through disconnect. Each notification on the
 * measurement characteristic is decoded and sent to the app as "setBleServiceValue" with
 * "ordinal|bpm".
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;

final class HeartRateGattCallback extends BluetoothGattCallback {
    final HeartRateSensor sensor;

    HeartRateGattCallback(HeartRateSensor s){
        sensor = s;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the stored measurement characteristic is decoded; other notifications are ignored.
        if (characteristic.equals(sensor.hrCharacteristic)) {
            // Bit 0 of the flags byte selects an 8-bit or 16-bit heart rate value
            int flag = 1;
            if ((sensor.hrCharacteristic.getValue()[0] & 0x01) == 1) {
                flag = 2;
            }
            int format = flag == 1 ? BluetoothGattCharacteristic.FORMAT_UINT8 : BluetoothGattCharacteristic.FORMAT_UINT16;
            // The value starts at offset 1, after the flags byte, and UINT16 is little-endian:
            // flags 0x00 followed by byte 72 gives 72 bpm, while flags 0x01 followed by bytes 0x2C
            // 0x01 gives 0x012C = 300 bpm.
            sensor.heartRate = sensor.hrCharacteristic.getIntValue(format, 1);
            Log.e("HR Values", "HR Measurement: " + sensor.heartRate + " bpm");
            new ServerCommand(sensor.sensorManager.getActivity(), "setBleServiceValue", sensor.deviceType.ordinal() + "|" + sensor.heartRate).execute();
        }
    }

    @Override public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}
    @Override public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}
    @Override public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}

    @Override public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.e("Ble Devices", "Device connecting");
            sensor.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e("Ble Devices", "Device disconnected");
            sensor.disconnect();
        }
    }

    /**
     * Failure is only logged, so the 30-second timer is what eventually disconnects.
     */
    @Override public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.e("Ble Devices", "Services discovered");
            sensor.discoverService(HeartRateSensor.HR_SERVICE_UUID);
        } else {
            Log.e("Ble Devices", "Unable to discover HR services");
        }
    }
}

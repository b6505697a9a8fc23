/*
 * Heart Rate sensor on top of BaseSensor: it scans and connects using the standard Heart Rate
 * service, finds the Heart Rate Measurement characteristic and subscribes to it.
 * HeartRateGattCallback stores each decoded reading in heartRate. A missing characteristic or a
 * failed subscription disconnects, which also resets the status.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

public final class HeartRateSensor extends BaseSensor {
    private static final UUID HR_MEASUREMENT_UUID;
    static final UUID HR_SERVICE_UUID;

    static {
        HR_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        HR_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Last decoded bpm, written on the GATT callback thread; 0 until the first notification.
     */
    float heartRate;
    BluetoothGattCharacteristic hrCharacteristic;

    public HeartRateSensor(BleDeviceType deviceType) {
        super(deviceType);
        this.hrCharacteristic = null;
    }

    @Override
    protected final BluetoothGattCallback createGattCallback() {
        return new HeartRateGattCallback(this);
    }

    /**
     * Returns -1 until a positive reading has arrived, e.g. before the first notification.
     */
    final public float getHeartRate() {
        return this.heartRate > 0.0f ? this.heartRate : -1.0f;
    }

    /**
     * With no service it returns false without disconnecting; discoverService already disconnects
     * and never calls here in that case.
     */
    @Override
    final protected boolean findCharacteristic() {
        boolean retcode = false;

        if (service != null) {
            Log.e("Ble Devices", "Getting Heart Rate Measurement characteristic");
            hrCharacteristic = service.getCharacteristic(HR_MEASUREMENT_UUID);
            if (hrCharacteristic == null) {
                Log.e("Ble Devices", "Could not find Heart Rate Measurement Characteristic");
                disconnect();
            } else {
                Log.e("Ble Devices", "Heart Rate Measurement characteristic retrieved properly");
                retcode = true;
            }
        } else {
            Log.e("Ble Devices", "HR Characteristic failed. Service is null");
        }
        return retcode;
    }

    /**
     * On success this marks the sensor connected and cancels the timeout; any failure disconnects,
     * which also resets status to 0.
     */
    @Override
    final protected void enableNotifications() {
        if (gatt != null) {
            if (enableNotification(hrCharacteristic, "mHRCharacteristic")) {
                Log.d("Ble Devices", "ANCS mHRCharacteristic notifications enabled");
                onNotificationsEnabled();
            } else {
                Log.e("Ble Devices", "Enabling HR notification failed!");
                disconnect();
            }
        } else {
            Log.e("Ble Devices", "Notifications not enabled. HR Gatt is null");
            disconnect();
        }
    }

    /**
     * Called from disconnect; with a null hrCharacteristic, disableNotification does nothing.
     */
    @Override
    final protected void disableNotifications() {
        if (gatt != null) {
            disableNotification(hrCharacteristic, "mHRCharacteristic");
        } else {
            Log.e("Ble Devices", "Notifications disabled. HR Gatt is null");
        }
    }

    @Override
    final protected UUID getServiceUuid() {
        return HR_SERVICE_UUID;
    }
}

/*
 * BaseSensor specialisation for Bluetooth LE Cycling Speed and Cadence devices. It names the CSC
 * service, supplies a new CscGattCallback for each connection, finds the CSC Measurement
 * characteristic, and turns its notifications on or off. The callback writes speed, cadence and
 * the previous wheel and crank samples into this object's fields, and getValue reads them back.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

public final class CscSensor extends BaseSensor {

	static final UUID CSC_SERVICE_UUID      = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	private static final UUID CSC_MEASUREMENT_UUID = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

	BluetoothGattCharacteristic cscCharacteristic = null;
	
	/**
	 * Wheel circumference in millimetres used for the speed calculation; it stays 2068 until
	 * setWheelPerimeter changes it.
	 */
	public float wheelPerimeter = 2068;
	/**
	 * -1 marks that no value has been computed yet.
	 */
	public float cadence= -1;
	public float speed= -1;
	
	/**
	 * The previous sample's event times in seconds and its cumulative counts, replaced by
	 * CscGattCallback after each measurement.
	 */
	float lastWheelTime = 0;
	float lastCrankTime = 0;	
	long lastWheelRevs = 0;
	long lastCrankRevs = 0;

	/**
	 * Code 0 returns cadence in rpm and code 1 returns speed in m/s. A zero, negative or unset
	 * value gives -1, and so does any other code.
	 */
	public final float getValue(int valueCode) {
		switch(valueCode){
			case 0:
				if(this.cadence >0){
					return this.cadence;
				}
				break;
			case 1:
				if(this.speed >0){
					return this.speed;
				}
				break;
			default:
				return -1;
		}

		return -1;
	}

	@Override
	protected final BluetoothGattCallback createGattCallback() {
		return new CscGattCallback(this);
	}

	@Override
	protected final boolean findCharacteristic() {
		//-- Getting CSC measurement characteristic
		if (this.service != null) {
			Log.e("Ble Devices", "Getting CSC Measurement characteristic");
			this.cscCharacteristic = this.service.getCharacteristic(CSC_MEASUREMENT_UUID);

			if (this.cscCharacteristic == null) {
				// close connection
				Log.e("Ble Devices", "Could not find CSC Characteristic");
				// A missing characteristic ends the connection, and false is returned, as in the
				// null-service case.
				this.disconnect();
			} else {
				Log.e("Ble Devices", "CSC Measurement characteristic retrieved properly");
				return true;
			}
		} else {
			Log.e("Ble Devices", "CSC Characteristic failed. Service is null");
		}

		return false;
	}

	public final boolean setWheelPerimeter(float perimeter){
		Log.e("Ble Devices", "Wheel perimeter setted to"+perimeter);
		this.wheelPerimeter=perimeter;
		return true;
	}

	@Override
	protected final UUID getServiceUuid() {
		return CSC_SERVICE_UUID;
	}

	@Override
	protected final void enableNotifications() {
		if (this.gatt != null) {
		if (this.enableNotification(this.cscCharacteristic, "mCSCCharacteristic")) {
			Log.d("Ble Devices", "ANCS mCSCCharacteristic notifications enabled");
			this.onNotificationsEnabled();
		} else {
			Log.e("Ble Devices", "Enabling mCSCCharacteristic notification failed!");
			this.disconnect();
		}
		}else{
			Log.e("Ble Devices", "Notifications not enabled. CSC Gatt is null");
			this.disconnect();
		}
	}

	@Override
	protected final void disableNotifications() {
		if (this.gatt != null) {
		this.disableNotification(this.cscCharacteristic, "mCSCCharacteristic");
		} else {
			Log.e("Ble Devices", "Disabling notification. CSC Gatt is null");
		}
	}

	public CscSensor(BleDeviceType deviceType) {
		super(deviceType);
	}

}

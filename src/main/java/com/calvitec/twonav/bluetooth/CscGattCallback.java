/*
 * GATT callback for one connection to a Cycling Speed and Cadence sensor. A connected state starts
 * service discovery on the CscSensor, a successful discovery hands the CSC service to it, and each
 * CSC Measurement notification is decoded into wheel and crank counters. Those counters are
 * compared with the previous sample stored on the sensor to derive speed and cadence. The results
 * are written back to the sensor and sent out through a setBleServiceValue ServerCommand, while
 * the read, write and RSSI callbacks do nothing.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;

final class CscGattCallback extends BluetoothGattCallback {
	final CscSensor sensor;
	// A new callback for each connection; its first wheel and crank samples only set the baseline.
	boolean wheelSeen, crankSeen;

	CscGattCallback(CscSensor sensor) {
		super();
		this.sensor = sensor;
	}

	/**
	 * Follows the connection state of the CSC device.
	 */
	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Only the connected and disconnected states trigger an action; intermediate states are
		// ignored, and status is not checked.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.e("Ble Devices", "CSC Device connecting");
			this.sensor.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.e("Ble Devices", "CSC Device disconnected");
			// A remote disconnect goes through the sensor's own disconnect, the same path the
			// sensor takes on its local failures.
			this.sensor.disconnect();
		}
	}

	/**
	 * Looks up the CSC service once the services have been discovered.
	 */
	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.e("Ble Devices", "Services discovered");
			// The sensor looks the service up by this UUID; a status other than GATT_SUCCESS only
			// logs.
			this.sensor.discoverService(CscSensor.CSC_SERVICE_UUID);
		} else {
			Log.e("Ble Devices", "Unable to discover CSC services");
		}
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// The measurement value

		if (characteristic.equals(this.sensor.cscCharacteristic)) {
	
			long wheelRevolutions = 0;
			float wheelEventTime = 0;
			long crankRevolutions = 0;
			float crankEventTime = 0;
			boolean hasWheel, hasCrank;
			byte[] charValue;
			String log = "";

			Log.e("Ble Devices", "Getting CSC Measurement");
			charValue = sensor.cscCharacteristic.getValue();
			// Flag bit 0 marks wheel data and bit 1 marks crank data. Crank fields follow the
			// wheel data, or the flags when there is none.
			hasWheel = ((charValue[0] & 0x01) != 0);
			hasCrank = ((charValue[0] & 0x02) != 0);
			// Offsets follow the CSC Measurement layout: flags at 0, a UINT32 wheel count at 1 and
			// a UINT16 wheel time at 5, then a UINT16 crank count and a UINT16 crank time. With
			// wheel data the crank fields start at 7, otherwise at 1.
			final int crankOffset = hasWheel ? 7 : 1;

			if (hasWheel){
				wheelRevolutions = sensor.cscCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
				// Event times are in units of 1/1024 s, so a raw 2048 becomes 2.0 s; the UINT16
				// field wraps every 64 s.
				wheelEventTime = sensor.cscCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5) / 1024F;

				log = log + "\n ------ Wheel Revoultion Data: ------\n";
				log = log + "\t\tCummulative Wheel revolutions: " + String.valueOf(wheelRevolutions) + "\n";
				log = log + "\t\tLast Wheel Event Time:         " + String.valueOf(wheelEventTime) + " seconds"+"\n";
			}

			if (hasCrank){
				crankRevolutions = sensor.cscCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset);
				crankEventTime = sensor.cscCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset + 2) / 1024F;
				log = log + "\n ------ Crank Revoultion Data: ------\n";
				log = log + "\t\tCummulative Crank revolutions: " + String.valueOf(crankRevolutions) + "\n";
				log = log + "\t\tLast Crank Event Time:         " + String.valueOf(crankEventTime) + " seconds"+"\n";
			}

			Log.e("CSC", log);

			//-- Calculating CSC values
			Log.e("Ble Devices", "Wheel perimeter:" + sensor.wheelPerimeter + " mm");


			if (hasWheel) {
				long diff_rev = 0;
				float diff_time = 0;

				diff_rev = wheelRevolutions - sensor.lastWheelRevs;

				// correct a wrapped counter
				if (wheelRevolutions < sensor.lastWheelRevs) {
					diff_rev += Math.pow(2, 32);
				}

				diff_time = wheelEventTime - sensor.lastWheelTime;
				if(wheelEventTime < sensor.lastWheelTime) {
					// A wrap adds 65536/1024 = 64 s. For example, last 63.5 s and new 0.5 s give
					// -63.0 + 64 = 1.0 s.
					diff_time += (Math.pow(2, 16)) / 1024;
				}

				// A notification with no new wheel event has diff_time 0, which leaves the last
				// speed in place instead of dividing by zero.
				if(diff_rev >= 0 && diff_time > 0 && wheelSeen){
					// Speed in m/s. For example, 2068 mm × 2 revs over 1.0 s gives 4.136 m/s.
					sensor.speed = sensor.wheelPerimeter * diff_rev / (diff_time * 1000);
					Log.e("Ble Devices", "Speed:" + sensor.speed + " m/s");
				}

				// The stored sample is replaced even when no speed was computed, so the next
				// notification is compared with this one.
				sensor.lastWheelRevs = wheelRevolutions;
				sensor.lastWheelTime = wheelEventTime;
				wheelSeen = true;
			}

			if (hasCrank) {
				long diff_rev = 0;
				float diff_time = 0;

				diff_rev = crankRevolutions - sensor.lastCrankRevs;

				// correct a wrapped counter
				if (crankRevolutions < sensor.lastCrankRevs) {
					// The crank counter is UINT16, so last 65535 and new 1 give -65534 + 65536 = 2
					// revolutions.
					diff_rev += Math.pow(2, 16);
				}

				diff_time = crankEventTime - sensor.lastCrankTime;
				// correct a wrapped event time
				if (crankEventTime < sensor.lastCrankTime) {
					diff_time += (Math.pow(2, 16)) / 1024;
				}
				if (diff_rev >= 0 && diff_time > 0 && crankSeen) {
					// Revolutions per minute: 2 revolutions over 1.0 s give 2 × 60 / 1 = 120 rpm.
					sensor.cadence = diff_rev * 60F / diff_time;
					Log.e("Ble Devices", "Cadence:" + sensor.cadence + " rpm");
				}
				sensor.lastCrankRevs = crankRevolutions;
				sensor.lastCrankTime = crankEventTime;
				crankSeen = true;
			}

			// Sent on each measurement notification as "ordinal|speed|cadence" using the stored
			// values. A notification that updates neither value still resends them, and each stays
			// -1 until its first computation.
			new ServerCommand(this.sensor.sensorManager.getActivity(), "setBleServiceValue", (String.valueOf(this.sensor.deviceType.ordinal())+"|"+String.valueOf(this.sensor.speed)+"|"+String.valueOf(this.sensor.cadence))).execute();

		}
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
	}

}

/*
 * Handles the adapter and device broadcasts that BluetoothSensorManager registers it for, and
 * turns each into an app reaction. Pairing requests are answered with the pairing key and shown in
 * a popup, and discovered classic devices are collected in the manager's shared list. Adapter
 * on/off changes and bond changes are reported through ServerCommand calls or custom broadcasts,
 * and ACL disconnects are forwarded as a CLOSE_BLUETOOTH_SOCKETS broadcast carrying the device. It
 * keeps no state beyond the manager reference, which also supplies the activity used to send
 * broadcasts and commands.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;
import com.calvitec.twonav.ToastHelper;

/**
 *         Receiver for intents.
 */
final class BluetoothEventReceiver extends BroadcastReceiver{

	// <editor-fold defaultstate="collapsed"
	// desc="VARS">-------------------------------------------------------------------

	/**
	 * Handle to the singleton instance.
	 */
	final BluetoothSensorManager sensorManager;

	// </editor-fold>
	// <editor-fold defaultstate="collapsed"
	// desc="CONSTRUCTORs">-------------------------------------------------------------------
	/**
	 * Default constructor.
	 * 
	 * @param sensorManager The singleton instance.
	 */
	BluetoothEventReceiver(BluetoothSensorManager sensorManager) {
		super();
		this.sensorManager = sensorManager;
	}


	// </editor-fold>
	// <editor-fold defaultstate="collapsed"
	// desc="METHODs">-------------------------------------------------------------------
	@Override
	public final void onReceive(Context context, Intent intent) {
		// One receiver handles every action registered in BluetoothSensorManager. EXTRA_DEVICE is read up
		// front and is null for adapter-level actions.
		String action = intent.getAction();

		BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (action) {
			case BluetoothDevice.ACTION_PAIRING_REQUEST:
				// When the intent carries no pairing key, 0 is used and is still sent as the PIN
				// below.
				final int bluetoothPairingKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);

				final String message = "Passkey to be used in phone " + bluetoothPairingKey;
				Log.d("Bonded", String.valueOf(bondedDevice.getName()));
				// Answers the pairing from the app: the key becomes the PIN, and the pairing is
				// confirmed only when setting the PIN succeeds.
				sensorManager.setPairingPin(bondedDevice, bluetoothPairingKey);

				// The same key is shown to the user in a modal popup through ServerCommand.
				new ServerCommand(this.sensorManager.getActivity(), "openModalPopup", message).execute();
                break;
			case BluetoothDevice.ACTION_FOUND:
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                // foundDevices is the static list read by
                                // BluetoothSensorManager.listFoundDevices. BluetoothDevice
                                // equality compares addresses, so a device reported again is
                                // listed only once, and nothing here clears the list.
                                if (!this.sensorManager.foundDevices.contains(device)) {
                                    this.sensorManager.foundDevices.add(device);
                                }
				Log.e("LDU BT", " Device Found: " + device.getName() + " | " + device.getAddress() + ";");
				break;
			// The end of discovery needs no action, and the collected list is kept as it is.
			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
				break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:

				// report the new state of the bluetooth adapter
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                                // EXTRA_STATE defaults to -1 when missing, which lands in default
                                // and is ignored, as is STATE_TURNING_ON.
                                switch (state) {
                                    case BluetoothAdapter.STATE_ON:
                                        new ServerCommand(this.sensorManager.getActivity(), "BluetoothAdapterStateChanged", "1").execute();
                                        break;
                                    case BluetoothAdapter.STATE_TURNING_OFF: 
                                // The bluetooth adapter is turning off, so the ble gatt connections are torn down

					Intent intentTurningOff = new Intent("CLOSE_BLE_GATT_CLIENTS");
					// Both broadcasts go out during STATE_TURNING_OFF, before STATE_OFF is
					// reported below as "0".
					this.sensorManager.getActivity().sendBroadcast(intentTurningOff);

					Intent intentTurningOffDRF1 = new Intent("BLUETOOTH_TURNING_OFF");
					this.sensorManager.getActivity().sendBroadcast(intentTurningOffDRF1);
                                        break;
                                    case BluetoothAdapter.STATE_OFF: 
				    // ON and OFF are reported under the same command name as "1" and "0".
				    new ServerCommand(this.sensorManager.getActivity(), "BluetoothAdapterStateChanged", "0").execute();
                                        break;
                                    default:
                                        break;
                                }

				break;
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				ToastHelper.showToast(bondedDevice.getName() + "Connected ACL");
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
				ToastHelper.showToast("Device \"" + bondedDevice.getName() + "\" Disconnect Request");
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				// The disconnected device travels as EXTRA_DEVICE, so receivers of
				// CLOSE_BLUETOOTH_SOCKETS can tell which device went away.
				Intent putExtraDevice = new Intent("CLOSE_BLUETOOTH_SOCKETS");
				putExtraDevice.putExtra(BluetoothDevice.EXTRA_DEVICE, bondedDevice);
				this.sensorManager.getActivity().sendBroadcast(putExtraDevice);

				break;
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

				// dismiss the system dialogs
				this.sensorManager.getActivity().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

				// Reads the device's current bond state rather than the intent's EXTRA_BOND_STATE.
				// The default branch covers BOND_BONDING, the one remaining standard state, and
				// its position among the cases does not change which case runs.
				switch (bondedDevice.getBondState()) {
					case BluetoothDevice.BOND_NONE: {

						// Only the classic and LE types get a reaction; a dual-mode or unknown
						// device type matches neither check.
						if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
							this.sensorManager.getActivity().sendBroadcast(new Intent("VELO_SERVER_FORGET_PAIRED_SMARTPHONE"));
						}
						if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
							Log.e("Ble Devices", "Device " + bondedDevice.getName() + " is NOT BONDED");
						}
						break;
					}
					default: {
						Log.e("LDU BTS", "Device " + bondedDevice.getName() + " is BONDING");
						break;
					}

					// Only LE devices announce the completed bond with BLE_DEVICE_IS_BONDED;
					// nothing is done for other types.
					case BluetoothDevice.BOND_BONDED: {
						if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
							Log.d("Ble Devices", "Device " + bondedDevice.getName() + " is BONDED");
							this.sensorManager.getActivity().sendBroadcast(new Intent("BLE_DEVICE_IS_BONDED"));
						}
						break;
					}

				}
                        break;
		
                }
	}
}
// </editor-fold>

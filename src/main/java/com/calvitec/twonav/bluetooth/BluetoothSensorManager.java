/*
 * Lazily created singleton that owns the app's Bluetooth setup. On construction it takes the
 * current activity and the default adapter, and it creates the BLE heart rate and CSC sensors only
 * where the platform supports them. It always creates the notification client and the classic
 * search listener, and it registers one BluetoothEventReceiver for adapter, discovery, ACL and
 * bond broadcasts. Other code then fetches sensors by type code, lists bonded or discovered
 * devices as "name|address;" strings, switches the adapter on or off, and removes bonds. release
 * closes all of these and unregisters the receiver.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavBaseActivity;
import com.calvitec.twonav.bluetooth.ancs.AncsClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;

public final class BluetoothSensorManager {

	// <editor-fold defaultstate="collapsed"
	// desc="VARS">-------------------------------------------------------------------
	private static BluetoothSensorManager instance = null;
    /**
     * Raw static list of BluetoothDevice objects, filled by BluetoothEventReceiver on
     * ACTION_FOUND. Because it is static it outlives release, and no code in this class clears it.
     */
    public static ArrayList foundDevices = new ArrayList(); 
	private Handler handler = null;
	private boolean receiverRegistered = false;
	private TwoNavActivity activity;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothEventReceiver bondReceiver;
	public BluetoothConnection searchListener = null;
	public HeartRateSensor heartRateSensor = null;
	public CscSensor cscSensor = null;
	public AncsClient notificationSensor = null;
	public boolean hasBle = false;
	public boolean hasBluetooth = false;
	public Semaphore permitSemaphore = new Semaphore(0);
	public boolean searching = false;
	// </editor-fold>


	// <editor-fold defaultstate="collapsed"
	// desc="CONSTRUCTORs">-------------------------------------------------------------------
	/**
	 * Default constructor.
	 * 
	 */
	private BluetoothSensorManager() {
		// Set at the start of construction, so a getInstance call made while the constructor is
		// still running returns this object instead of building a second one.
		instance = this;
		// If the current base activity is not a TwoNavActivity, the cast throws ClassCastException
		// and construction stops.
		this.activity = (TwoNavActivity) TwoNavBaseActivity.getInstance();
		// getDefaultAdapter returns null when the hardware has no Bluetooth; isBluetoothEnabled
		// allows for that case.
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// new Handler() binds to the looper of the thread that first calls getInstance, so that
		// thread must have a looper.
		this.handler = new Handler();
		final int sdkVersion;

		sdkVersion = Build.VERSION.SDK_INT;

		this.hasBle = this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

		// JELLY_BEAN_MR2 (API 18) is the first level with the BLE GATT client APIs. If either
		// check fails, heartRateSensor and cscSensor stay null, and getSensor returns null for
		// their types.
		if ((this.hasBle) && (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			this.heartRateSensor = new HeartRateSensor(BleDeviceType.HEART_RATE);
			this.cscSensor = new CscSensor(BleDeviceType.CADENCE_AND_CYCLING_SPEED);
		}

		final int sdkVersion2;

		sdkVersion2 = Build.VERSION.SDK_INT;

		this.hasBluetooth = this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);

		if ((this.hasBluetooth) && (sdkVersion2 >= Build.VERSION_CODES.ECLAIR)) {
			// Nothing is set up here; the search listener is created below in any case
			BluetoothConnection currentListener = this.searchListener;
		}

		// The notification client and the BluetoothServer search listener are created whatever the
		// feature checks found.
		this.notificationSensor = new AncsClient(BleDeviceType.NOTIFICATIONS);
		this.searchListener = new BluetoothServer();

		// receiverRegistered starts false on each new instance, so each construction registers a
		// new receiver with the activity.
		if (this.receiverRegistered == false) {
			this.bondReceiver = new BluetoothEventReceiver(this);
			final IntentFilter filter = new IntentFilter();

			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); // bond
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // bt adapter state
			filter.addAction(BluetoothDevice.ACTION_FOUND); // Classic Bluetooth Device found
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // Classic Bluetooth Device connected
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // Classic Bluetooth Device disconnected
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED); // Classic Bluetooth Device disconnect requested
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // Classic Bluetooth Discovery finished
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// The receiver is registered on the activity, so it has to be unregistered from that
			// same activity, which release does.
			this.activity.registerReceiver(this.bondReceiver, filter);
			this.receiverRegistered = true;
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed"
	// desc="METHODs">-------------------------------------------------------------------
	/**
	 * Used to create/get the singleton instance.
	 * 
	 * @return A the instance of this singleton class.
	 */
	public final static BluetoothSensorManager getInstance() {
		// Creates the manager on the first call and again after each release, because release sets
		// instance back to null.
		if (instance == null) {
			instance = new BluetoothSensorManager();
		}

		return instance;
	}
	/**
	 * Describes a device as "name|address;", or "" for no device.
	 */
	public final static String describeDevice(BluetoothDevice device) {
		if (device != null) {
			// For a device named X with address A, this gives "X|A;", and a null name prints as
			// "null". getBondedDevicesList builds the same format inline.
			return (device.getName()+"|"+device.getAddress() + ";");
		}

		return ("");
	}
	/**
	 * Sets the PIN of a pairing request and confirms the pairing.
	 */
    public static void setPairingPin(BluetoothDevice btDevice, int pin)
    {
        byte[] pinBytes = null;

        try
        {
            // The PIN is the decimal text of the key, so 123456 becomes the six bytes "123456".
            // Keys are not zero-padded, so 1234 gives four bytes.
            pinBytes = (""+pin).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("LDU BTS","Error getting the pin");
        }

        Log.d("LDU BTS", "Try to set the PIN");

        // setPairingConfirmation is called only when setPin reports success; otherwise nothing
        // more happens here.
        if (btDevice.setPin(pinBytes))
        {
            Log.d("LDU BTS", "Success to add the PIN.");

            btDevice.setPairingConfirmation(true);

        }

    }
	public final String getBondedDevicesList() {
		Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
		String bondedDevicesStr = "";

		// With nothing bonded, the result is the empty string.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice bt : pairedDevices) {
				bondedDevicesStr = bondedDevicesStr + bt.getName() + "|" + bt.getAddress() + ";";
			}
		}

		return bondedDevicesStr;
	}
	public static String listFoundDevices() {
        String foundDevicesStr = "";
        // i only numbers the log lines, starting at 1. The returned string holds one
        // "name|address;" entry per found device, in the order they were added.
        int i = 1;
        for (Iterator iterator = foundDevices.iterator();iterator.hasNext();){
            BluetoothDevice device = (BluetoothDevice) iterator.next();
            String deviceDescription = describeDevice(device);
            foundDevicesStr = foundDevicesStr + deviceDescription;
            Log.e("LDU BT", i + ". Device "+deviceDescription+" added to list");
            i++;
        }
        return foundDevicesStr;
	}
	/**
	 * A value of 0 disables the adapter and returns at once. Any other value enables it and then
	 * spins on isBluetoothEnabled until the adapter reports on, so the calling thread is blocked
	 * meanwhile. The result is true in both cases.
	 */
	public final boolean setBluetoothEnabled(int mActive) {
		if (mActive == 0) {
            this.bluetoothAdapter.disable();
		}
        else {
            this.bluetoothAdapter.enable();
            while(!isBluetoothEnabled()){
                //Waiting To Change Bluetooth state to Enabled
            }
		}
		return true;
	}
	public final boolean removeBond(String mDevAddr) {
        BluetoothDevice dev = null;
        // The loop does not stop at a match, and the address comparison is exact and
        // case-sensitive.
        for (BluetoothDevice bt : this.bluetoothAdapter.getBondedDevices()) {
            if (bt.getAddress().equals(mDevAddr)) {
                dev = bt;
            }
        }
        if (dev != null) {
		try {
			// removeBond is not part of the public BluetoothDevice API, so it is looked up and
			// invoked by reflection with no arguments, and its own boolean result is ignored.
			dev.getClass().getMethod("removeBond", (Class[]) null).invoke(dev, (Object[]) null);
			Log.i("LDU BT", "Device with address " + dev.getAddress() + "removed");
			// true means the call returned without throwing. Any exception, including a missing
			// method, is printed and falls through to the failure log and false.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        }
        Log.e("LDU BT", "Device with address " + mDevAddr + "not removed");
		return false;
	}
	public final BaseSensor getSensor(int sensorType) {
		final BleDeviceType type;
		BaseSensor sensor = null;

		// Converts the integer type code to a device type, and the switch then picks the matching
		// sensor object.
		type = BaseSensor.toDeviceType(sensorType);

		switch (type) {
			case HEART_RATE:
				sensor = this.heartRateSensor;
				break;

			// The combined, speed-only and cadence-only types all share the one cscSensor, which
			// decodes both wheel and crank data; its getValue picks the quantity.
			case CADENCE_AND_CYCLING_SPEED:
				sensor = this.cscSensor;
				break;
			case CYCLING_SPEED:
				sensor = this.cscSensor;
				break;
			case CADENCE:
				sensor = this.cscSensor;
				break;

			case NOTIFICATIONS:
				sensor = this.notificationSensor;
				break;

			// Other types get null, as do the heart rate and CSC types when the BLE sensors were
			// not created.
			default:
				sensor = null;
				break;
		}

		return sensor;
	}
	public final boolean isBluetoothEnabled() {
		// Reports false when the device has no adapter.
		return (this.bluetoothAdapter != null)?this.bluetoothAdapter.isEnabled():(false);
	}
	public final boolean requestBluetoothEnable() {
		boolean isEnabled;

		//----
		Log.e("LDU BT", "Checking if BT is enabled");
		isEnabled = false;

		//-- Verifying if BT is enabled
		if (this.bluetoothAdapter.isEnabled()) {
			Log.e("LDU BT", "BT is enabled");
			isEnabled = true;
		}
		//-- BT is not enabled. Requesting to the user that enable it
		else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

			// Returns before the user answers, reporting false. The user's choice comes back to
			// the activity's onActivityResult under request code 300.
			this.activity.startActivityForResult(intent, 300);
		}

		return isEnabled;
	}
	public final Handler getHandler() {
		return this.handler;
	}
	public final BluetoothAdapter getBluetoothAdapter() {
		return this.bluetoothAdapter;
	}
	public final TwoNavActivity getActivity() {
		return this.activity;
	}
	/**
	 * Each field is nulled after closing, so a second call does nothing. receiverRegistered is not
	 * reset. The instance is dropped: the next getInstance makes a new one for the activity then.
	 */
	public final void release() {
		//-- Closing previous opened thread
		if (this.searchListener != null) {
			this.searchListener.release();
			this.searchListener = null;
		}

		//-- Closing all previous open connections to sensors
		if (this.heartRateSensor != null) {
			this.heartRateSensor.disconnect();
			this.heartRateSensor = null;
		}

		if (this.cscSensor != null) {
			this.cscSensor.disconnect();
			this.cscSensor = null;
		}

		if (this.notificationSensor != null) {
			this.notificationSensor.disconnect();
			this.notificationSensor = null;
		}

		//-- Closing bond receivers.

		if (this.bondReceiver != null) {
			this.activity.unregisterReceiver(this.bondReceiver);
			this.bondReceiver = null;
		}
		instance = null;
	}
	// </editor-fold>


}

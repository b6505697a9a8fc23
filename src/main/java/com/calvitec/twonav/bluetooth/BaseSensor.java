/*
 * Base for BLE GATT sensors: connect opens a GATT client with a callback from the subclass, starts
 * a 30-second disconnect timer and moves status from 0 to 1. HeartRateGattCallback shows the
 * expected path from there: discoverServices, then discoverService, which looks up the service,
 * lets the subclass find its characteristic and enable notifications, and onNotificationsEnabled
 * then sets status 2 and cancels the timer. disconnect undoes all of this and returns status to 0,
 * and each status change is reported to the app as a ServerCommand. A receiver registered per
 * instance lets broadcasts close the client or release bondSemaphore, and scan runs a blocking LE
 * scan, filtered by service, into the shared foundDevices list.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.IntentFilter;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;

import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public abstract class BaseSensor {
    /**
     * Standard Client Characteristic Configuration descriptor; writing it is what makes the remote
     * device start or stop sending notifications.
     */
    public static final UUID CCC_DESCRIPTOR_UUID;

    static {
        CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    protected BleDeviceType deviceType;
    protected UUID serviceUuid;
    /**
     * Connection status: 0 when idle or disconnected, 1 while a GATT connection is pending, 2 once
     * notifications are enabled. It starts at 0, so connect is allowed on a new instance.
     */
    private int status;

    /**
     * Must run where sensorManager already holds an activity, since the receiver is registered
     * with it. getServiceUuid is called here before the subclass constructor body runs, so
     * implementations should return only static data, as HeartRateSensor does.
     */
    protected BaseSensor(BleDeviceType deviceType) {
        this.serviceUuid = null;
        this.gatt = null;
        this.service = null;
        this.bondSemaphore = new Semaphore(0);
        this.scanCallback = new DeviceScanCallback(this);
        this.sensorManager = BluetoothSensorManager.getInstance();
        this.timer = new Timer();
        this.deviceType = deviceType;
        this.serviceUuid = getServiceUuid();
        this.receiver = new BaseSensorReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_BLE_GATT_CLIENTS");
        filter.addAction("BLE_DEVICE_IS_BONDED");
        this.sensorManager.getActivity().registerReceiver(this.receiver, filter);
    }

    /**
     * Decodes an ordinal that follows BleDeviceType's declaration order; any value outside 0 to 4,
     * such as 7 or -1, falls back to HEART_RATE.
     */
    public static BleDeviceType toDeviceType(int ordinal) {
        switch (ordinal) {
            case 0:
                return BleDeviceType.HEART_RATE;
            case 1:
                return BleDeviceType.CADENCE_AND_CYCLING_SPEED;
            case 2:
                return BleDeviceType.CADENCE;
            case 3:
                return BleDeviceType.CYCLING_SPEED;
            case 4:
                return BleDeviceType.NOTIFICATIONS;
            default:
                return BleDeviceType.HEART_RATE;
        }
    }

    /**
     * The ordinals differ from BleDeviceType because there is no combined cadence/speed entry.
     * Unknown values map to HEART_RATE.
     */
    public static BleSensorType toSensorType(int ordinal) {
        switch (ordinal) {
            case 0:
                return BleSensorType.HEART_RATE;
            case 1:
                return BleSensorType.CADENCE;
            case 2:
                return BleSensorType.CYCLING_SPEED;
            case 3:
                return BleSensorType.NOTIFICATIONS;
            default:
                return BleSensorType.HEART_RATE;
        }
    }

    /**
     * Reports only real changes: the app receives "ordinal|status", e.g. "0|1" when a HEART_RATE
     * sensor starts connecting, and the field is updated only after the command is sent.
     */
    private void setStatus(int status) {
        if (this.status != status) {
            String param = this.deviceType.ordinal() + "|" + status;
            ServerCommand command = new ServerCommand(this.sensorManager.getActivity(), "updateBleServiceStatus", param);
            Log.e("Ble Devices", "Command status: " + param);
            command.execute();
            this.status = status;
        }
    }

    public BluetoothGatt gatt = null;
    protected BluetoothGattService service;
    public Semaphore bondSemaphore;
    public BluetoothAdapter.LeScanCallback scanCallback;
    public BluetoothSensorManager sensorManager;
    BaseSensorReceiver receiver;
    private Timer timer;

    /**
     * Returns false when a connection is already pending or up (status not 0), when the device
     * can't be obtained or when connectGatt fails. If Bluetooth can't be enabled or there is no
     * adapter, it does nothing and still returns true. autoConnect is false, so the stack makes a
     * direct attempt instead of waiting for the device to appear.
     */
    private boolean connectGatt(String address) {
        if (this.sensorManager.requestBluetoothEnable() && this.sensorManager.getBluetoothAdapter() != null) {
            if (this.status != 0) {
                return false;
            }
            Log.d("Ble Devices", "Getting device");
            BluetoothDevice device = this.sensorManager.getBluetoothAdapter().getRemoteDevice(address);
            if (device == null) {
                return false;
            }
            Log.d("Ble Devices", "Connecting gatt");
            try {
                BluetoothGattCallback mGattCallback = createGattCallback();
                Log.d("Ble Devices", "Connecting to: " + device.getAddress());
                this.gatt = device.connectGatt(this.sensorManager.getActivity(), false, mGattCallback);
                if (this.gatt == null) {
                    setStatus(0);
                    return false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                setStatus(0);
                return false;
            }
            // If notifications are not enabled within 30 seconds, DisconnectTimerTask tears the
            // attempt down; onNotificationsEnabled cancels the timer on success.
            this.timer.schedule(new DisconnectTimerTask(this), 30000);
            Log.e("Ble Devices", "TIMER STARTED");
            setStatus(1);
        }
        return true;
    }

    /**
     * Called after service discovery has finished. A missing service disconnects at once, while a
     * missing characteristic is left to findCharacteristic, which may disconnect on its own.
     */
    public final void discoverService(UUID uuid) {
        if (this.gatt != null) {
            Log.d("Ble Devices", "Getting Service from uuid " + uuid.toString());
            this.service = this.gatt.getService(uuid);
            if (this.service == null) {
                Log.e("LDU BLE", "Could not get Service");
                disconnect();
                return;
            }
            Log.d("Ble Devices", "Service successfully retrieved");
            if (findCharacteristic()) {
                enableNotifications();
                return;
            }
            return;
        }
        Log.e("Ble Devices", "Service not retrieved. Gatt is null");
    }

    protected abstract boolean findCharacteristic();

    /**
     * Enables the notification both locally and on the device by writing the CCC descriptor.
     * Returns true once the write is issued, even if setCharacteristicNotification reported
     * failure, and false for a null characteristic or a missing descriptor. gatt must be non-null;
     * callers check it.
     */
    final public boolean enableNotification(BluetoothGattCharacteristic characteristic, String logtext) {
        if (characteristic != null) {
            boolean notificationEnabled = this.gatt.setCharacteristicNotification(characteristic, true);
            Log.d("Ble Devices", "Enabling " + logtext + ": " + (notificationEnabled ? "OK" : "FAILED"));
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(descriptor);
                Log.d("Ble Devices", "ANCS " + logtext + " enabled");
                return true;
            }
            Log.e("Ble Devices", "Could not get descriptor " + logtext);
        }
        return false;
    }

    final public boolean connect(String sensorAddress) {
        Log.d("Ble Devices", "Connecting BLE device to address" + sensorAddress);
        return connectGatt(sensorAddress);
    }

    protected abstract void enableNotifications();

    /**
     * Mirror of enableNotification for teardown; it skips a null characteristic or gatt and
     * returns true in every case, so callers can't detect a failed write.
     */
    final protected boolean disableNotification(BluetoothGattCharacteristic characteristic, String logtext) {
        if (!(characteristic == null || this.gatt == null || characteristic == null)) {
            boolean notificationEnabled = this.gatt.setCharacteristicNotification(characteristic, false);
            Log.d("Ble Devices", "Disabling +" + logtext + ": " + (notificationEnabled ? "OK" : "FAILED"));
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(descriptor);
                Log.d("Ble Devices", logtext + " notifications disabled");
            } else {
                Log.e("Ble Devices", "Could not get descriptor " + logtext);
            }
        }
        return true;
    }

    protected abstract void disableNotifications();

    protected abstract UUID getServiceUuid();

    protected abstract BluetoothGattCallback createGattCallback();

    /**
     * Clears the shared foundDevices list and scans only for devices advertising this sensor's
     * service UUID. It blocks the calling thread for about 4 seconds so that StopScanTask, posted
     * for 3 seconds, has ended the scan before the caller reads the list. Returns true even when
     * Bluetooth could not be enabled.
     */
    public final boolean scan() {
        if (this.sensorManager.requestBluetoothEnable()) {
            BluetoothSensorManager.foundDevices.clear();
            Log.d("Ble Devices", "Clearing devices list");
            this.sensorManager.getBluetoothAdapter().startLeScan(new UUID[]{this.serviceUuid}, this.scanCallback);
            Log.d("Ble Devices", "Scan for BLE Devices Started");
            this.sensorManager.getHandler().postDelayed(new StopScanTask(this), 3000);
            // The lock object is local, so nothing else can notify it; the wait acts as a 4-second
            // sleep unless interrupted.
            Object waitSync = new Object();
            try {
                synchronized (waitSync) {
                    waitSync.wait(4000);
                }
            } catch (InterruptedException e) {
                Log.e("Ble Devices", "DEG InterruptedException = \"" + e + "\"");
            }
        }
        return true;
    }

    public final BluetoothAdapter getBluetoothAdapter() {
        return this.sensorManager.getBluetoothAdapter();
    }

    final public int getStatus() {
        return this.status;
    }

    /**
     * Called by the subclass once its notification descriptor write is issued; marks the sensor
     * fully connected and stops the 30-second timeout.
     */
    final public void onNotificationsEnabled() {
        setStatus(2);
        cancelTimeout();
    }

    /**
     * A cancelled Timer cannot schedule again, so a fresh one is created for the next connect; a
     * task already running is not stopped.
     */
    final public void cancelTimeout() {
        if (this.timer != null) {
            this.timer.cancel();
            Log.e("Ble Devices", "Purging " + this.timer.purge() + " elements");
            Log.e("Ble Devices", "HR TIMER CANCELLED");
            this.timer = new Timer();
        }
    }

    public final void discoverServices() {
        if (this.gatt != null) {
            Log.d("Ble Devices", "Discovering services");
            this.gatt.discoverServices();
        }
    }

    /**
     * Cancels the timeout first so DisconnectTimerTask doesn't start a second teardown, and
     * disables notifications while gatt still exists because they are written through it. Closing
     * and nulling gatt and setting status 0 let connect start over. It can be called repeatedly:
     * with gatt already null only the status report remains, and that is skipped when status is
     * already 0.
     */
    final public boolean disconnect() {
        Log.d("Ble Devices", "Disconnecting BLE Device");
        cancelTimeout();
        disableNotifications();
        if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
        Log.d("Ble Devices", "Gatt Closed");
        setStatus(0);
        return true;
    }
}

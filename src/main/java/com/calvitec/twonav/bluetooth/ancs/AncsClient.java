/*
 * A BLE sensor client that reads phone notifications over GATT. findCharacteristic takes three
 * characteristics from the inherited service and two from a second service looked up by
 * serviceUuid. enableNotifications hands descriptor writes to an EnableNotificationsThread.
 * AncsGattCallback handles incoming values using the characteristic fields, parser and
 * transferBuffer held here. Those fields are package-private, so the callback and the thread can
 * read and replace them, including swapping in a new parser.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.calvitec.twonav.bluetooth.BaseSensor;
import com.calvitec.twonav.bluetooth.BleDeviceType;

import java.util.UUID;

public final class AncsClient extends BaseSensor {

    /**
     * EnableNotificationsThread writes these bytes to transferToYouCharacteristic after both
     * notification descriptors are set.
     */
    public static final byte[] nameRequest = new byte[]{80, 0};
    private static final UUID serviceUuid = UUID.fromString("910D7233-BEFF-4915-B032-1BAA08A67828");
    /**
     * Package-visible because AncsGattCallback passes it to discoverService once services are
     * discovered.
     */
    static final UUID ancsServiceUuid = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
    private static final UUID notificationSourceUuid = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
    private static final UUID dataSourceUuid = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    private static final UUID controlPointUuid = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    private static final UUID transferUuid = UUID.fromString("08590F7E-DB05-467E-8757-72F6FAEB13D4");
    private static final UUID transferToYouUuid = UUID.fromString("0E04C297-7E5A-489F-B0D2-53DDEE60F161");

    BluetoothGattCharacteristic notificationSourceCharacteristic = null;
    BluetoothGattCharacteristic dataSourceCharacteristic = null;
    BluetoothGattCharacteristic controlPointCharacteristic = null;
    BluetoothGattCharacteristic transferCharacteristic = null;
    BluetoothGattCharacteristic transferToYouCharacteristic = null;

    AncsParser parser = new AncsParser();
    /**
     * Collects UTF-8 chunks from transferCharacteristic until AncsGattCallback receives an EOM
     * chunk, flushes the text and clears the buffer.
     */
    String transferBuffer = "";
    /**
     * Set by AncsGattCallback.onDescriptorWrite and read by EnableNotificationsThread after each
     * descriptor write it waits for.
     */
    boolean descriptorsWritten = false;

    public AncsClient(BleDeviceType deviceType) {
        super(deviceType);
        Log.d("Ble Devices", "ANCS Created");
    }

    @Override
    protected final boolean findCharacteristic() {
        boolean init_successful = false;
        // Any of these three characteristics that is missing simply stays null; success depends
        // only on finding the second service.
        if (service != null) {
            notificationSourceCharacteristic = service.getCharacteristic(notificationSourceUuid);
            controlPointCharacteristic = service.getCharacteristic(controlPointUuid);
            dataSourceCharacteristic = service.getCharacteristic(dataSourceUuid);

            if (gatt != null) {
                Log.d("Ble Devices", "Getting Service from uuid " + serviceUuid.toString());
                // This local shadows the inherited service field and is looked up by serviceUuid.
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    Log.d("Ble Devices", "Extra Service successfully retrieved");
                    for (BluetoothGattCharacteristic hey : service.getCharacteristics()) {
                        Log.d("Ble Devices", "ANCS Hay esto tio:" + hey.getUuid().toString());
                    }
                    Log.d("Ble Devices", "ANCS Y busco esto tio:" + transferUuid.toString());
                    Log.d("Ble Devices", "ANCS o busco esto tio:" + transferToYouUuid.toString());
                    transferCharacteristic = service.getCharacteristic(transferUuid);
                    transferToYouCharacteristic = service.getCharacteristic(transferToYouUuid);
                    // Success is reported even if either transfer characteristic is absent;
                    // EnableNotificationsThread checks transferToYouCharacteristic for null before
                    // writing to it.
                    init_successful = true;
                } else {
                    Log.e("LDU BLE", "Could not get Extra Service");
                    // A missing second service disconnects at once and returns false.
                    disconnect();
                }
            } else {
                Log.e("Ble Devices", "Service not retrieved. Gatt is null");
            }
        }

        if (!init_successful){
            Log.e("Ble Devices", "ANCS Get Characteristics failed. Service is null");
        }

        return init_successful;
    }

    @Override
    protected final void enableNotifications() {
        // The setup blocks on bondSemaphore between steps, so it runs on a new thread rather than
        // the caller's.
        EnableNotificationsThread task = new EnableNotificationsThread(this);
        task.start();
    }

    @Override
    protected final void disableNotifications() {
        if (gatt != null) {
            disableNotification(notificationSourceCharacteristic, "mNotificationSourceCharacteristic");
            disableNotification(dataSourceCharacteristic, "mDataSourceCharacteristic");
            disableNotification(transferCharacteristic, "mTransferCharacteristic");
        } else {
            Log.e("Ble Devices", "ANCS Disabling notification. Msg Gatt is null");
        }
    }

    @Override
    protected final UUID getServiceUuid() {
        return serviceUuid;
    }

    @Override
    protected final BluetoothGattCallback createGattCallback() {
        Log.d("Ble Devices", "ANCS Creating ANCS Gatt Callback");
        // Each call creates a new callback bound to this client.
        return new AncsGattCallback(this);
    }
}

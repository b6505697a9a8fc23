/*
 * Handles GATT events for an AncsClient. A connect starts service discovery, and a successful
 * discovery cancels the client's timeout and discovers the notification service. A
 * notification-source event that passes a filter causes a request to be written to the control
 * point. Data-source packets go to the client's AncsParser, and each completed message becomes an
 * openModalPopup command; transfer chunks are gathered until EOM. Descriptor-write results set
 * descriptorsWritten and release bondSemaphore, which EnableNotificationsThread waits on.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;

import java.nio.charset.StandardCharsets;

final class AncsGattCallback extends BluetoothGattCallback {

    final AncsClient client;

    AncsGattCallback(AncsClient ancsClient) {
        this.client = ancsClient;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Characteristics are matched with equals against the client's fields; a null field never
        // matches, so unmatched values reach the last branch.
        if (characteristic.equals(client.notificationSourceCharacteristic)) {

            byte[] notificationData = client.notificationSourceCharacteristic.getValue();
            // NotificationSource reads bytes 0 to 7, so shorter packets are dropped before it is
            // built.
            if (notificationData == null || notificationData.length < 8) {
                Log.e("Ble Devices", "ANCS Notification Source packet too short");
                return;
            }

            NotificationSource notification =
                    new NotificationSource(notificationData);

            if (client.controlPointCharacteristic == null) {
                Log.d("Ble Devices", "ANCS " + "cant find characteristic mControlPoint");
            } else {
                // Details are requested only when eventId is 0 and bit 0 of eventFlags is clear;
                // every other event is ignored.
                if (notification.eventId != 0 || (notification.eventFlags & 1) != 0) {
                    return;
                }

                // Bytes 1 to 4 are the notification's uid bytes in order; the other bytes are
                // constants.
                byte[] message = new byte[]{(byte) 0, notification.uid[0], notification.uid[1], notification.uid[2], notification.uid[3], (byte) 0, (byte) 2, (byte) -1, (byte) -1, (byte) 1, (byte) -1, (byte) -1, (byte) 3, (byte) -1, (byte) -1};
                client.controlPointCharacteristic.setValue(message);

                // The result of this write is only logged in onCharacteristicWrite; nothing here
                // waits for it.
                client.gatt.writeCharacteristic(client.controlPointCharacteristic);
            }

        } else if (characteristic.equals(client.dataSourceCharacteristic)) {
            byte[] data = null;
            if (client.dataSourceCharacteristic != null) {
                data = client.dataSourceCharacteristic.getValue();
            }
            // parsePacket returns null until the buffered packets complete all four attributes, so
            // a message split over several packets gives one popup, on the last packet.
            AncsMessage message = client.parser.parsePacket(data);
            if (message != null) {
                // Only the message text is sent; title, subtitle and appId are parsed but not used
                // here.
                ServerCommand clickNotification = new ServerCommand(client.sensorManager.getActivity(), "openModalPopup", message.message);
                clickNotification.execute();
            }
        } else if (characteristic.equals(client.transferCharacteristic)) {
            byte[] data = client.transferCharacteristic.getValue();
            String string = new String(data, StandardCharsets.UTF_8);
            // Each chunk is decoded alone as UTF-8; EOM ends the message only when it arrives as a
            // chunk of its own.
            if (string.equals("EOM")) {
                ServerCommand clickNotification = new ServerCommand(client.sensorManager.getActivity(), "openModalPopup", client.transferBuffer);
                clickNotification.execute();
                client.transferBuffer = "";
            } else {
                // For example, chunks Hel, lo and EOM open a popup showing Hello and leave the
                // buffer empty.
                client.transferBuffer += string;
            }
            Log.d("Ble Devices", "ANCS Transfer Notification Received");

        } else {
            Log.e("Ble Devices", "ANCS Something changed and i dont know");
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("Ble Devices", "ANCS " + "Something was read");
        // Concatenating a byte[] logs its type and identity hash, not its contents.
        Log.d("Ble Devices", "value read is " + characteristic.getValue());
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.equals(client.controlPointCharacteristic)) {
            Log.d("Ble Devices", "ANCS " + "Something written on ControlPoint");
        } else if (characteristic.equals(client.transferToYouCharacteristic)) {
            Log.d("Ble Devices", "ANCS " + "Something written on mTransferToYouCharacteristic");
        } else {
            Log.e("Ble Devices", "ANCS "
                    + "Something was written on unknown characteristic with uuid: "
                    + characteristic.getUuid().toString());
        }

        // The write status is only logged; nothing retries and no state changes.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("Ble Devices", "ANCS " + "Write was successful!");
        } else {
            Log.e("Ble Devices", "ANCS Write failed");
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d("Ble Devices", "ANCS " + "Device connecting");
            // onServicesDiscovered continues the setup after this discovery.
            client.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.d("Ble Devices", "ANCS " + "Device disconnected");
            // A disconnect calls client.disconnect; any other state is only logged.
            client.disconnect();
        } else {
            Log.e("Ble Devices", "ANCS " + "Something was FUCK FUCK FUCK");
        }

    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Each descriptor-write callback sets descriptorsWritten to success or failure, which
        // tells EnableNotificationsThread whether to continue.
        if (status == BluetoothGatt.GATT_SUCCESS){
            Log.d("Ble Devices", "ANCS write descriptor success ");
            client.descriptorsWritten = true;
        } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            Log.e("Ble Devices", "ANCS write descriptor not permitted");
            client.descriptorsWritten = false;
        } else {
            client.descriptorsWritten = false;
            Log.e("Ble Devices", "ANCS write descriptor failed with status " + status);
        }
        // The release comes after the flag is set, so the thread woken here reads this write's
        // result.
        client.bondSemaphore.release();
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("Ble Devices", "ANCS " + "Services discovered");
            // The timeout is cancelled only on success; a failed discovery leaves it running.
            client.cancelTimeout();
            client.discoverService(AncsClient.ancsServiceUuid);

        } else {
            Log.e("Ble Devices", "ANCS " + "Unable to discover Msg services");
        }
    }

}

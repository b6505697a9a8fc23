/*
 * Handles the server's own broadcasts. A forget request calls forgetPairedSmartphone, a connected
 * notice sends the current socket's device name and address to the app, and an accepting request
 * starts the server. Any other action is ignored.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvitec.twonav.ServerCommand;

/**
 * <p>
 * Receives smartphone-related broadcasts for a {@link BluetoothServer}.
 * </p>
 *
 */
final class ServerActionReceiver extends BroadcastReceiver {

    final BluetoothServer server;

    /**
     * <p>
     * Target of Bluetooth-related broadcasts.
     * </p>
     *
     * @param input_server main object.
     */
    ServerActionReceiver(BluetoothServer input_server) {
        server = input_server;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        switch(action) {
            case "VELO_SERVER_FORGET_PAIRED_SMARTPHONE":
                server.forgetPairedSmartphone();
                break;
            case "REMOTE_BT_DEVICE_CONNECTED":
                // Precondition: server.socket must be set and report a remote device when this
                // action arrives, because both are dereferenced without checks.
                BluetoothDevice remote_device = server.socket.getRemoteDevice();
                // The payload is name|address; a device named Phone gives Phone| followed by its
                // address.
                ServerCommand connectDevice = new ServerCommand( server.getActivity(), "PairedNewAndroidBTSmartphone", remote_device.getName() + "|" + remote_device.getAddress() );
                connectDevice.execute();
                break;
            case "START_ACCEPTING_REQUEST_THREADS":
                server.startServer();
                break;

        }
    }
}

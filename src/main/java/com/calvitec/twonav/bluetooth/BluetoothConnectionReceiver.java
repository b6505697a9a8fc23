/*
 * Routes broadcast intents, by action string, to the BluetoothConnection the receiver was built
 * with. When the adapter is turning off, it clears the scan mode, reports an open socket's remote
 * device as disconnected and closes that socket. A close request closes the socket only if it
 * belongs to the device named in the intent. A start request starts the server. The socket it
 * reads is the connection's shared field, which other threads also set.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives Bluetooth-related broadcasts for a {@link BluetoothConnection}. The onReceive method is executed
 * on the UI thread.
 */
final class BluetoothConnectionReceiver extends BroadcastReceiver {

    final BluetoothConnection server;

    /**
     * <p>
     * Target of Bluetooth-related broadcasts.
     * </p>
     *
     * @param input_server main object.
     */
    BluetoothConnectionReceiver(BluetoothConnection input_server) {
        server = input_server;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String intent_action = intent.getAction();
        // The device extra is read for every action but used only by CLOSE_BLUETOOTH_SOCKETS; it
        // may be null when the broadcast carries no device.
        BluetoothDevice intent_remote_device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Switching on a String throws NullPointerException when the intent has no action.
        // Unlisted actions do nothing, and BLUETOOTH_ON is accepted but has no effect.
        switch(intent_action) {
            case "BLUETOOTH_ON":
                break;
            case "BLUETOOTH_TURNING_OFF":
                server.setScanMode(BluetoothAdapter.SCAN_MODE_NONE);
                if (server.socket != null) {
                    BluetoothDevice remote_device = server.socket.getRemoteDevice();
                    if (remote_device != null) {
                        Log.e("LDU_BT", remote_device.getName() + " Disconnected");
                        // The device comes from the still-open socket, and the state is reported
                        // before closeSocket; if the socket reports no remote device, nothing is
                        // reported or closed.
                        server.setConnectionState(remote_device, BluetoothProfile.STATE_DISCONNECTED);
                        server.closeSocket();
                    }
                }
                break;
            case "CLOSE_BLUETOOTH_SOCKETS":
                // The address check keeps a request aimed at another device from closing the
                // current socket; here the socket is closed before the state is reported.
                if (intent_remote_device != null && server.hasSocketFor(intent_remote_device.getAddress())) {
                    server.closeSocket();
                    Log.e("LDU_BT", intent_remote_device.getName() + " Disconnected");
                    server.setConnectionState(intent_remote_device, BluetoothProfile.STATE_DISCONNECTED);
                }
                break;
            case "START_VELO_THREAD":
                server.startServer();
                break;
        }

    }


}

/*
 * Connects the server's socket to a bonded device on its own thread. It then sets the streams and
 * releases the semaphore, so the waiting tryConnect can read status. A null device, one with no
 * Bluetooth class, or one that is not bonded leaves status at -1.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.concurrent.Semaphore;

final class ConnectThread extends SocketThread {


    public ConnectThread(BluetoothServer server, BluetoothDevice device, Semaphore semaphore) {
        super(server,device,semaphore);
    }

    @Override
    public final void run() {

        //Connection not possible
        if ((device == null) || (device.getBluetoothClass() == null)) {
            // The semaphore is still released on failure, so the caller blocked in tryConnect
            // wakes.
            status = -1;
            semaphore.release();
            return;
        }

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

            // The socket goes straight into the shared server field, so other readers of
            // server.socket see it before connect returns.
            server.socket = server.createSocket(device);
            if (server.socket != null) {
                try {
                    server.socket.connect();
                } catch (IOException error_on_stream_creation2) {
                    server.closeSocket();
                    status = -1;
                }
            // initStreams runs whether or not connect threw, and it releases readSignal either
            // way.
            initStreams();

        }
        } else {
            //Device not paired
           status = -1;
        }
        semaphore.release();
    }

}

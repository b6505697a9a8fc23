package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.concurrent.Semaphore;

final class ConnectThread extends SocketThread {


    final BluetoothServer server2;

    public ConnectThread(BluetoothServer server, BluetoothDevice device, Semaphore semaphore) {
        super(server,device,semaphore);
        server2 = server;

    }

    @Override
    public final void run() {

        //Connection not possible
        if ((device == null) || (device.getBluetoothClass() == null)) {
            status = -1;
            semaphore.release();
            return;
        }

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

            server2.socket = server2.createSocket(device);
            if (server2.socket != null) {
                try {
                    server2.socket.connect();
                } catch (IOException error_on_stream_creation2) {
                    server2.closeSocket();
                    status = -1;
                }
            initStreams();

        }
        } else {
            //Device not paired
           status = -1;
        }
        semaphore.release();
    }

}

/*
 * Closes and clears the connection's socket under socketLock, so it waits out any read in
 * progress. Setting socket to null is what ends connect's wait and makes readLoop and isConnected
 * see no link.
 */
package com.calvitec.twonav.bluetooth;

import android.util.Log;

import java.io.IOException;

final class SocketCloseTask implements Runnable {
    final BluetoothConnection connection;

    SocketCloseTask(BluetoothConnection b) {
        connection = b;
    }

    @Override public final void run() {
        synchronized (connection.socketLock) {
            if (connection.socket != null) {
                try {
                    Log.e("LDU BT", "PGJ closing socket");
                    connection.socket.close();
                } catch (IOException e) {
                }
                connection.socket = null;
            }
        }
    }
}

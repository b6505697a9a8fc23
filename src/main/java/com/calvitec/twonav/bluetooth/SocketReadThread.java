/*
 * Client-side reader started by createSocket: it blocks until readSignal gets a permit, then runs
 * readLoop until the socket disconnects, logging any exception.
 */
package com.calvitec.twonav.bluetooth;

import android.util.Log;

final class SocketReadThread extends Thread {
    final BluetoothConnection connection;

    SocketReadThread(BluetoothConnection b){
        connection = b;
    }

    @Override public final void run() {
        try {
            this.connection.readSignal.acquire();
            connection.readLoop();
        } catch (Exception e) {
            Log.e("LDU BTS", "PGJ Exception in ReadFromBufferVeloLoop (Client).");
            Log.e("LDU BTS", "PGJ Exception (Client) message = \"" + e.getMessage() + "\"");
        }
    }
}

/*
 * Base thread for socket work on a BluetoothConnection. It holds the target device, the semaphore
 * a caller waits on, and an integer status that subclasses set. initStreams copies the socket's
 * streams into the connection under socketLock and then releases readSignal, so a reader waiting
 * there wakes once the streams are set or the attempt has failed.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public abstract class SocketThread extends Thread {
    /**
     * <p>
     * Default value for status.
     * </p>
     *  -1 -> Error
     */
    protected int status = 255;
    protected BluetoothDevice device;
    protected Semaphore semaphore;

    final BluetoothConnection server;

    public SocketThread(BluetoothConnection server, BluetoothDevice device, Semaphore semaphore) {
        this.server = server;
        this.device = device;
        this.semaphore = semaphore;

    }

    /**
     * status is not synchronized; callers read it after acquiring the semaphore the thread
     * releases, which orders the write before the read.
     */
    public final int getStatus() {
        return this.status;
    }

    protected final void initStreams() {

        try {
            // Both streams are set inside socketLock, so a thread holding the lock never sees
            // streams from two different sockets.
            synchronized (server.socketLock) {
                if(server.socket != null) {
                    server.outputStream = server.socket.getOutputStream();
                    server.inputStream = server.socket.getInputStream();
                } else {
                    Log.e("LDU BT","mSocket is null on InitStreams");
                }
            }
            // readSignal is released after success, after a null socket and, below, after an
            // IOException, so a waiter wakes in each case.
            server.readSignal.release();
        } catch (IOException e) {
            e.printStackTrace();
            server.readSignal.release();
        }
    }
}

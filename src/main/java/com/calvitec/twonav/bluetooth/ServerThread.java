/*
 * Accepts one incoming RFCOMM client for a BluetoothConnection. It listens under appUuid, installs
 * the accepted socket and its streams on the connection, broadcasts REMOTE_BT_DEVICE_CONNECTED,
 * then runs the connection's readLoop until the link drops and finally disconnects it. running is
 * cleared at the start of the first pass and never set again, so the loop body runs at most once.
 * Each thread therefore serves one client, and startServer must create a new thread for the next.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public final class ServerThread extends Thread {
    final BluetoothConnection connection;
    protected boolean started;
    /**
     * Checked only at the top of run, so it can't interrupt an accept that is already waiting.
     */
    protected boolean stopRequested;
    protected boolean running;

    public ServerThread(BluetoothConnection b) {
        connection = b;
        started = false;
        stopRequested = false;
        running = true;
    }

    /**
     * Returns false when listening fails or accept throws. The listening socket is closed after
     * one accept, so a second client can't connect through this thread. The broadcast carries the
     * device under the standard EXTRA_DEVICE key.
     */
    private boolean acceptConnection() {
        BluetoothServerSocket serverSocket = null;

        boolean retcode = true;
        String appName = "TwoNav Velo";

        try {
            serverSocket = connection.getAdapter().listenUsingRfcommWithServiceRecord(appName, connection.appUuid);

        } catch (IOException e) {
        }

        if (serverSocket != null) {
            try {
                Log.e("LDU BTS", "Start Accepting request");
                // Blocks with no timeout until a client connects or the server socket is closed.
                connection.socket = serverSocket.accept();
            } catch (IOException e) {
                Log.e("LDU BTS", "Not connected for null or timeout");
                retcode = false;
            }

            if (connection.socket == null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                }
                return retcode;
            }
            manageConnectedSocket();
            Intent intent = new Intent("REMOTE_BT_DEVICE_CONNECTED");
            intent.putExtra("android.bluetooth.device.extra.DEVICE", connection.socket.getRemoteDevice());
            connection.getActivity().sendBroadcast(intent);
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            return retcode;
        }

        return false;
    }

    /**
     * Streams are assigned under socketLock so readAvailable never sees one replaced in the middle
     * of a read.
     */
    private boolean manageConnectedSocket() {
        if (connection.socket != null) {
            try {
                synchronized (connection.socketLock) {
                    connection.inputStream = connection.socket.getInputStream();
                    connection.outputStream = connection.socket.getOutputStream();
                }
                return true;
            } catch (IOException e) {
                Log.e("LDU BTS", "Server not connected on manageConnectedSocket");
                return false;
            }
        } else {
            return false;
        }
    }


    public final void stopServer() {
        stopRequested = true;
    }

    @Override
    public final void run() {
        while (running) {
            running = false;


            if (!connection.sensorManager.isBluetoothEnabled()) {
                Log.e("LDU BT", "Server Thread terminated");
                break;
            }

            if (!stopRequested) {
                try {
                    if (acceptConnection()) {
                        try {

                            connection.readLoop();

                        } catch (Exception e) {
                            Log.e("LDU BTS", "PGJ Exception in ReadFromBufferVeloLoop.");
                            Log.e("LDU BTS", "PGJ Exception message = \"" + e.getMessage() + "\"");
                        }
                    }
                    // After reading ends, disconnect closes the socket and reports the remote
                    // device as disconnected.
                    if (connection.socket != null) {
                        BluetoothDevice remoteDevice = connection.socket.getRemoteDevice();
                        connection.disconnect(remoteDevice.getAddress());
                    }
                } catch (Exception e) {
                    Log.e("twonav", String.valueOf(e.getMessage()));
                }
            } else {
                Log.e("LDU BT", "Server Thread terminated");
                break;
            }
        }
        Log.e("LDU BT", "Server Thread terminated");
    }
}

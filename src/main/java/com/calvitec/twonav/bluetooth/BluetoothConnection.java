/*
 * Manages one classic Bluetooth RFCOMM link to a remote device, either as client through connect
 * and the subclass's tryConnect, or as server through startServer and ServerThread. Both sides end
 * in readLoop, which polls the socket and forwards each received chunk to the app as a "ComPacket"
 * ServerCommand, while write sends bytes out on the same socket. socket, inputStream and
 * outputStream are shared with ServerThread, SocketReadThread and SocketCloseTask. socketLock
 * guards reads, stream setup and closing, and socket is volatile so connect can poll it. A
 * receiver registered at construction lets app broadcasts act on the connection.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;
import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public abstract class BluetoothConnection {
    /**
     * Service record UUID used both when ServerThread listens and when createSocket opens a client
     * socket, so both ends must use the same value.
     */
    protected final UUID appUuid = UUID.fromString("b72d8840-0f6b-11e5-b939-0800200c9a66");
    /**
     * The standard Serial Port Profile UUID.
     */
    protected final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    protected volatile BluetoothSocket socket = null;
    /**
     * Guards socket replacement and the input and output streams across the read, server and close
     * threads.
     */
    protected Object socketLock = new Object();
    public Semaphore connectSignal = new Semaphore(0);
    /**
     * SocketReadThread waits on this before it starts reading, so a created client socket isn't
     * read until a permit is released.
     */
    Semaphore readSignal = new Semaphore(0);
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    ServerThread serverThread = null;
    protected BluetoothSensorManager sensorManager = BluetoothSensorManager.getInstance();

    BluetoothConnectionReceiver receiver = new BluetoothConnectionReceiver(this);

    /**
     * Registers the receiver with the activity, so sensorManager must already hold one when a
     * connection is built.
     */
    public BluetoothConnection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_BLUETOOTH_SOCKETS");
        filter.addAction("BLUETOOTH_TURNING_OFF");
        filter.addAction("BLUETOOTH_ON");
        sensorManager.getActivity().registerReceiver(this.receiver, filter);
    }

    /**
     * Reads only when bytes are already available, so the read doesn't block while holding
     * socketLock and a close can still get the lock. With nothing available it returns at once and
     * readLoop spins. It returns 0 in every case; data leaves only through the ServerCommand.
     */
    private int readAvailable(byte[] byteBuffer) {
        synchronized (this.socketLock) {
            if (this.inputStream != null) {
                try {
                    if (this.socket != null && this.inputStream.available() > 0) {

                        int iReadCount = this.inputStream.read(byteBuffer);
                        if (iReadCount > 0) {
                            Log.d("LDU BT", "Bytes received: " + iReadCount);
                            new ServerCommand(sensorManager.getActivity(), "ComPacket", byteBuffer, iReadCount).execute();
                        }
                    }
                } catch (IOException e) {
                    // On a read error both streams are closed and nulled, so later passes of
                    // readLoop skip reading until the socket itself reports disconnected.
                    try {
                        this.inputStream.close();
                        this.inputStream = null;
                        this.outputStream.close();
                        this.outputStream = null;
                    } catch (IOException e2) {
                    }
                }
            }
        }
        return 0;
    }

    /**
     * True only when the current socket is connected to this same address. String.matches treats
     * the address as a pattern, but a MAC such as 00:11:22:33:44:55 has no special characters, so
     * it acts as whole-string equality. On a match it reports state 3 to setConnectionState.
     */
    private boolean checkConnectedSocket(String address) {
        Log.e("LDU BT", "Bluetooth: 1___Connect: Checking socket");
        synchronized (this.socketLock) {
            if (this.socket != null) {

                BluetoothDevice remoteDevice = this.socket.getRemoteDevice();
                if (remoteDevice != null && remoteDevice.getAddress().matches(address) && this.socket.isConnected()) {
                    setConnectionState(remoteDevice, 3);
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract int tryConnect(BluetoothDevice remoteDevice);

    protected abstract void setConnectionState(BluetoothDevice remoteDevice, int status);

    protected abstract void release();

    /**
     * Unlike checkConnectedSocket, it ignores whether the socket is still connected; any exception
     * is logged and counted as no match.
     */
    protected final boolean hasSocketFor(String address) {
        try {
            synchronized (this.socketLock) {
                if (socket != null) {
                    BluetoothDevice remoteDevice = socket.getRemoteDevice();
                    if (remoteDevice != null && remoteDevice.getAddress().equals(address)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LDU BT", "Is My Socket Error");
        }
        return false;
    }

    /**
     * Copies the field to a local first, so a concurrent close that nulls outputStream can't cause
     * a null dereference between the check and the write. Returns false with no stream or on an
     * IOException.
     */
    public final boolean write(byte[] data) {
        boolean retcode = false;
        OutputStream stream = this.outputStream;
        if (stream != null) {
            try {
                stream.write(data);
                retcode = true;
            } catch (IOException e) {
                Log.e("LDU BT", "Output stream error");
            }
        }
        return retcode;
    }

    /**
     * Creates, but doesn't connect, an RFCOMM socket for appUuid and starts a SocketReadThread
     * that reads once readSignal is released. If creation throws, no thread is started and null is
     * returned.
     */
    protected final BluetoothSocket createSocket(BluetoothDevice remoteDevice) {
        BluetoothSocket bluetoothSocket;
        try {
            bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(appUuid);

            new SocketReadThread(this).start();
        } catch (IOException e) {
            bluetoothSocket = null;
        }

        return bluetoothSocket;
    }

    public final BluetoothAdapter getAdapter() {
        return this.sensorManager.getBluetoothAdapter();
    }

    public final TwoNavActivity getActivity() {
        return this.sensorManager.getActivity();
    }

    /**
     * Any mode other than SCAN_MODE_NONE broadcasts START_ACCEPTING_REQUEST_THREADS afterwards,
     * even when the reflective call failed and the error popup was shown.
     */
    public final void setScanMode(int scanMode) {

        Log.e("LDU BTS", "Setting scanmode " + scanMode);

        // setScanMode is a hidden BluetoothAdapter API, reached through reflection
        try {
            Method setScanMode = this.sensorManager.getBluetoothAdapter().getClass().getMethod("setScanMode", int.class);
            if (setScanMode != null) {
                setScanMode.invoke(this.sensorManager.getBluetoothAdapter(), scanMode);
                Log.d("LDU BT", "Device Scan Mode is " + scanMode);
            }
        } catch (Exception ex) {
            Log.d("LDU BT", String.valueOf(ex.getMessage()));
            new ServerCommand(sensorManager.getActivity(), "openModalPopup", "Error on method setScanMode").execute();
        }

        if (scanMode != BluetoothAdapter.SCAN_MODE_NONE)
            sensorManager.getActivity().sendBroadcast(new Intent("START_ACCEPTING_REQUEST_THREADS"));
    }


    /**
     * Closes on a separate thread because SocketCloseTask must take socketLock, which
     * readAvailable may hold; callers that need the socket gone must wait for socket to become
     * null.
     */
    protected final void closeSocket() {
        Runnable runnable = new SocketCloseTask(this);
        new Thread(runnable).start();
    }


    /**
     * Returns 5 when already connected to this address, 0 when tryConnect succeeds (any result but
     * -1) and -1 otherwise. An invalid address leaves remoteDevice null, and tryConnect receives
     * null. An existing socket to any device is closed first, and the loop below waits for that.
     */
    public final int connect(String address) {
        int connectReturn;

        if (checkConnectedSocket(address)) {
            connectReturn = 5;
        } else {
            boolean validAddress = BluetoothAdapter.checkBluetoothAddress(address);
            BluetoothDevice remoteDevice = null;
            if (validAddress) {
                remoteDevice = this.sensorManager.getBluetoothAdapter().getRemoteDevice(address);
            }
            if (this.socket != null) {
                closeSocket();
                // Busy-waits until SocketCloseTask clears the socket.
                while (this.socket != null) {
                    // An interrupt is swallowed and polling continues every 100 ms.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (tryConnect(remoteDevice) != -1) {

                setConnectionState(remoteDevice, BluetoothProfile.STATE_CONNECTED);
                connectReturn = 0;
            } else {
                connectReturn = -1;
            }
        }
        return connectReturn;
    }

    /**
     * getRemoteDevice rejects a malformed address with IllegalArgumentException, which reaches the
     * caller. Otherwise the state is reported before the socket is closed, the close runs
     * asynchronously, and the method returns true.
     */
    public final boolean disconnect(String address) {

        final BluetoothDevice remoteDevice = this.sensorManager.getBluetoothAdapter().getRemoteDevice(address);

        if (remoteDevice != null) {
            setConnectionState(remoteDevice, BluetoothProfile.STATE_DISCONNECTED);
        }

        if (this.socket != null) {
            closeSocket();
        }

        return true;
    }


    /**
     * Polls until the socket is null or no longer connected, reusing one 512-byte buffer, so each
     * ServerCommand carries at most 512 bytes; returns -4 once the link is gone.
     */
    protected final int readLoop() {
        byte[] byteBuffer = new byte[512];
        while (isConnected()) {
            readAvailable(byteBuffer);
        }
        return -4;
    }

    /**
     * If discovery is already running it is only cancelled and the call returns at once; otherwise
     * discovery runs for about 15 seconds while this thread blocks, then is cancelled. Returns
     * false only when there is no adapter; foundDevices is cleared in every case.
     */
    public final boolean scan() {
        BluetoothSensorManager.foundDevices.clear();
        boolean retcode = false;

        if (this.sensorManager.getBluetoothAdapter() != null) {
            if (this.sensorManager.getBluetoothAdapter().isDiscovering()) {
                this.sensorManager.getBluetoothAdapter().cancelDiscovery();
            } else {
                this.sensorManager.getBluetoothAdapter().startDiscovery();
                // Local lock, so the wait is a plain 15-second delay.
                Object waitSync = new Object();
                try {
                    synchronized (waitSync) {
                        waitSync.wait(15000);
                    }
                } catch (InterruptedException e) {
                    Log.e("twonav", "DEG InterruptedException = \"" + e + "\"");
                }
            }
            this.sensorManager.getBluetoothAdapter().cancelDiscovery();
            retcode = true;
        }
        return retcode;
    }

    public final boolean isConnected() {
        return this.socket != null ? this.socket.isConnected() : false;
    }

    /**
     * Keeps at most one live ServerThread and returns false while one is running. A finished
     * thread is replaced, since a Thread can't be started twice.
     */
    public final boolean startServer() {
        if (serverThread == null || !serverThread.isAlive()) {
            serverThread = new ServerThread(this);
            serverThread.start();
            return true;
        }
        return false;
    }
}

/*
 * Specialises BluetoothConnection for a link to a paired phone. The constructor registers a
 * ServerActionReceiver for four actions. tryConnect runs a ConnectThread and blocks until it
 * signals, and state changes and forget requests go to the app as ServerCommand objects. release
 * unregisters both this receiver and the base class's one and stops the server thread.
 */
package com.calvitec.twonav.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.util.Log;

import com.calvitec.twonav.ServerCommand;

/**
 * <p>
 * Bluetooth connection with a paired smartphone.
 * </p>
 *
 */
public final class BluetoothServer extends BluetoothConnection {

    /**
     * <p>
     * Shared instance for all actions.
     * </p>
     */
    ServerActionReceiver receiver = new ServerActionReceiver(this);

    public BluetoothServer() {

        IntentFilter server_action_v1_filter = new IntentFilter();
        server_action_v1_filter.addAction( "START_VELO_THREAD" );
        server_action_v1_filter.addAction( "VELO_SERVER_FORGET_PAIRED_SMARTPHONE" );
        server_action_v1_filter.addAction( "REMOTE_BT_DEVICE_CONNECTED" );
        server_action_v1_filter.addAction( "START_ACCEPTING_REQUEST_THREADS" );
        // Registration happens during construction, so getActivity() must already return a usable
        // context; the receiver stays registered until release.
        getActivity().registerReceiver(receiver, server_action_v1_filter);
    }

    @Override
    protected final int tryConnect(BluetoothDevice input_device) {
        // ConnectThread releases connectSignal on each of its return paths, so the acquire below
        // returns once the connect attempt has ended.
        ConnectThread connection_thread = new ConnectThread(this, input_device, connectSignal);
        connection_thread.start();
        try {
            // An interrupt is swallowed, so if the wait ends early the status read next can still
            // be the thread's initial 255.
            connectSignal.acquire();
        } catch (InterruptedException ignored) {
        }
        return (connection_thread.getStatus());
    }

    @Override
    protected final void setConnectionState(BluetoothDevice device, int new_state) {
        // Any state other than STATE_CONNECTED is logged as DISCONNECTED.
        Log.d("LDU BT", "Server State updated to " + (new_state == BluetoothProfile.STATE_CONNECTED ? "CONNECTED" : "DISCONNECTED"));

        // The payload is the address and numeric state joined by '|': the address then |2 for
        // STATE_CONNECTED, or |0 for STATE_DISCONNECTED.
        ServerCommand updateSensorState = new ServerCommand(getActivity(), "SmartphoneState", device.getAddress() + "|" + new_state);
        updateSensorState.execute();
    }

    @Override
    protected final void release() {
        if(receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // super.receiver is the base class's field, which this class's receiver field shadows, so
        // both receivers are unregistered.
        getActivity().unregisterReceiver(super.receiver);
        if (serverThread != null) {
            serverThread.stopServer();
            serverThread = null;
        }
    }

    public final void forgetPairedSmartphone(){
        if (socket != null) {
            // The remote device is read under socketLock, the same lock initStreams holds while it
            // swaps streams.
            synchronized (socketLock) {
                BluetoothDevice device = socket.getRemoteDevice();
                if (device != null) {sensorManager.removeBond(device.getAddress());
                }
            }
        }

        // The app is told to forget the phone even when no socket was open and no bond was
        // removed.
        ServerCommand updateSensorState = new ServerCommand(getActivity(), "ForgetPairedSmartphone", "" );
        updateSensorState.execute();
    }

}

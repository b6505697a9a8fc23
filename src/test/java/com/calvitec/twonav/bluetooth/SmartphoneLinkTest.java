/*
 * Tests the classic Bluetooth link to the user's phone: the BluetoothServer the app installs as
 * the sensor manager's searchListener, driven through the TwoNavJNI calls and the system
 * broadcasts it listens to. link() brings up a bonded phone's socket, and the tests then feed
 * bytes in and read bytes out through Robolectric's socket streams. They also check scanning,
 * pairing, bond removal, scan mode with its accept thread, adapter state and ACL disconnects
 * against the lines the engine is told. tearDown closes any socket and stops the socket and server
 * threads, so none of them runs on into the next test.
 */
package com.calvitec.twonav.bluetooth;

import static com.calvitec.twonav.bluetooth.BleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import java.util.Collections;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth link to the user's smartphone (BluetoothServer, the searchListener). */
@RunWith(RobolectricTestRunner.class)
public class SmartphoneLinkTest {

    /**
     * A is the paired phone; OTHER is a second device, used to check that only A is affected.
     */
    private static final String A = "00:11:22:33:44:88", OTHER = "00:11:22:33:44:99";
    private BleHost host;
    private BluetoothServer server;
    private BluetoothDevice phone;

    @Before
    public void setUp() throws Exception {
        host = new BleHost();
        server = (BluetoothServer) host.activity.sensorManager.searchListener;
        phone = host.device(A, "Phone");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket ends the read thread only asynchronously, so the wait for the field
        // to clear comes before the threads are stopped.
        if (server.socket != null) server.closeSocket();
        pumpUntil(() -> server.socket == null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Read and accept threads block in socket calls, so they are interrupted and joined,
            // each for at most 5 s.
            if (t instanceof SocketReadThread || t instanceof ServerThread) t.interrupt();
            if (t instanceof SocketReadThread || t instanceof ServerThread) t.join(5000);
        }
        host.close();
    }

    private static String state(int state) {
        // State lines always name phone A, followed by the numeric state the engine is told.
        return TOLD + "SmartphoneState " + A + "|" + state + "\n";
    }

    private void send(Intent intent) {
        host.activity.sendBroadcast(intent);
        // The broadcast reaches the app's receivers only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action, BluetoothDevice device) {
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Links the paired phone; Robolectric's client socket is told its peer, as a real one knows it. */
    private BluetoothSocket link() throws Exception {
        // The phone must be bonded and have a Bluetooth class before the connect answers 0 and
        // reports state 2.
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setBluetoothClass(new BluetoothClass(0x5a020c));
        assertEquals(0, host.fromEngine("JNI_BT_ConnectDevice", A, 0));
        assertEquals(state(2), host.told());
        // Without this the socket has no peer, and the app could not match an ACL disconnect or a
        // remote device to it.
        ReflectionHelpers.setField(server.socket, "mDevice", phone);
        return server.socket;
    }

    @Test
    public void statusPairedDevicesAndLookUpFollowTheAdapter() throws Exception {
        assertEquals(true, host.jni("JNI_BT_SetStatus", 0));
        assertEquals(false, host.jni("JNI_BT_GetStatus"));
        assertEquals(true, host.jni("JNI_BT_SetStatus", 1));
        assertEquals(true, host.jni("JNI_BT_GetStatus"));
        shadowOf(host.adapter).setBondedDevices(Collections.singleton(phone));
        assertEquals("Phone|" + A + ";", host.jni("JNI_BT_GetPairedDevices"));
        assertEquals("Phone|" + A, host.jni("JNI_BT_GetDevice", A));
        assertEquals("", host.jni("JNI_BT_GetDevice", "Phone"));
    }

    @Test
    public void scanListsEachFoundDeviceOnce() throws Exception {
        Object[] scanned = new Object[1];
        Thread engine = host.engine(scanned, "JNI_BT_ScanDevices");
        // The scan call has started its timed wait, so the found-device broadcasts below are
        // delivered during the scan.
        pumpUntil(() -> engine.getState() == Thread.State.TIMED_WAITING);
        BluetoothDevice other = host.device(OTHER, "Other");
        // The phone is announced twice but listed once, and the devices keep the order in which
        // they were found.
        for (BluetoothDevice found : new BluetoothDevice[] {phone, phone, other}) send(BluetoothDevice.ACTION_FOUND, found);
        engine.interrupt(); // ends the caller's 15 s wait early
        engine.join(5000);
        assertEquals(true, scanned[0]);
        assertEquals("Phone|" + A + ";Other|" + OTHER + ";", host.jni("JNI_BT_GetScannedDevices"));
    }

    @Test
    public void linkCarriesBytesBothWaysUntilDisconnected() throws Exception {
        BluetoothSocket socket = link();
        // A second connect on an open link answers 5 and moves the phone to state 3.
        assertEquals(5, host.fromEngine("JNI_BT_ConnectDevice", A, 0));
        assertEquals(state(3), host.told());

        shadowOf(socket).getInputStreamFeeder().write(new byte[] {1, 2, 3});
        StringBuilder told = new StringBuilder();
        // Bytes from the phone are reported by the read thread, so the told lines are collected
        // until something arrives: the bytes in hex, then their count.
        pumpUntil(() -> told.append(host.told()).length() > 0);
        assertEquals("PDAUIEnginePostMessageBuffer 1031 ComPacket 010203 3\n", told.toString());

        assertEquals(true, host.jni("JNI_SendBytesThroughBT", new byte[] {4, 5}));
        byte[] sent = new byte[2];
        // Bytes the engine sends come out of the socket's output stream unchanged.
        assertEquals(2, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[] {4, 5}, sent);

        assertEquals(true, host.jni("JNI_BT_DisconnectDevice", A, 0));
        assertEquals(state(0), host.told());
        pumpUntil(() -> server.socket == null);
        // Once the socket has been cleared, sending fails and answers false.
        assertEquals(false, host.jni("JNI_SendBytesThroughBT", new byte[] {6}));
    }

    @Test
    public void connectAnswersMinusOneWhenThePhoneCannotBeLinked() throws Exception {
        // The class is set, but the bond state is not, so the connect fails.
        shadowOf(phone).setBluetoothClass(new BluetoothClass(0x5a020c)); // not paired
        assertEquals(-1, host.fromEngine("JNI_BT_ConnectDevice", A, 0));
        // The lookup is by address; passing the device's name gives -1 as well.
        assertEquals(-1, host.fromEngine("JNI_BT_ConnectDevice", "Phone", 0));
        assertEquals("", host.told());
    }

    @Test
    public void scanModeStartsOneAcceptThreadAndTheAcceptedPhoneIsAnnounced() throws Exception {
        assertEquals(true, host.jni("JNI_BT_SetScanMode", 2));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, host.adapter.getScanMode());
        // Idling lets the app start its server thread, which then blocks in accept.
        shadowOf(Looper.getMainLooper()).idle();
        ServerThread accepting = server.serverThread;
        pumpUntil(() -> accepting.getState() == Thread.State.WAITING); // in accept
        // Going back to connectable-only must not tell the engine anything.
        host.jni("JNI_BT_SetScanMode", 1);
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, host.adapter.getScanMode());
        assertEquals("", host.told());

        // what accept hands the server thread (Robolectric gives no way in to the socket it listens on)
        BluetoothServerSocket listening = host.adapter.listenUsingRfcommWithServiceRecord("TwoNav Velo", server.appUuid);
        server.socket = shadowOf(listening).deviceConnected(phone);
        // A custom broadcast, not a system action, announces the accepted phone by name and
        // address.
        send("REMOTE_BT_DEVICE_CONNECTED", phone);
        assertEquals(TOLD + "PairedNewAndroidBTSmartphone Phone|" + A + "\n", host.told());
    }

    @Test
    public void adapterStatesReachTheEngine() {
        // OFF and ON are told to the engine as 0 and 1.
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        assertEquals(TOLD + "BluetoothAdapterStateChanged 0\n" + TOLD + "BluetoothAdapterStateChanged 1\n", host.told());
    }

    @Test
    public void pairingRequestSetsThePinAndTellsTheEngine() {
        send(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 123456));
        // The app sets the key from the broadcast as the PIN and confirms the pairing.
        assertArrayEquals("123456".getBytes(), shadowOf(phone).getPin());
        assertEquals(true, shadowOf(phone).getPairingConfirmation());
        assertEquals(TOLD + "openModalPopup Passkey to be used in phone 123456\n", host.told());
    }

    @Test
    public void removeBondUnpairsAndALostPhoneBondIsForgotten() throws Exception {
        shadowOf(host.adapter).setBondedDevices(Collections.singleton(phone));
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setCreatedBond(true);
        // The call acts on the bonded phone found by its address.
        host.jni("JNI_BT_RemoveBond", A);
        assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());

        // A classic-type device whose bond state has changed, the bond now being gone, makes the
        // engine forget the paired phone; no address is sent.
        shadowOf(phone).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, phone);
        assertEquals(TOLD + "ForgetPairedSmartphone \n", host.told());
    }

    @Test
    public void aclDisconnectClosesOnlyThatPhonesSocket() throws Exception {
        link();
        // An ACL disconnect from any other device leaves the phone's socket open.
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, host.device(OTHER, "Other"));
        assertEquals("", host.told());
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, phone);
        assertEquals(state(0), host.told());
    }
}

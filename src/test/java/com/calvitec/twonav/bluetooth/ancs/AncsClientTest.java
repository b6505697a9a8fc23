/*
 * Covers the ANCS client, which links to an iPhone over BLE, asks for each new notification's
 * attributes and shows its message through the engine's modal popup. The test sets up the ANCS
 * service with its source, control and data characteristics, plus a second service with a notify
 * characteristic and a write one. It first shows that enabling waits for the bond, then feeds
 * notification-source events, attribute data in pieces and text over the second service. The told
 * lines and the latest written bytes give the results.
 */
package com.calvitec.twonav.bluetooth.ancs;

import static com.calvitec.twonav.bluetooth.BleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import com.calvitec.twonav.bluetooth.BleHost;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ANCS: an iPhone's notifications, asked for and shown through the engine's modal popup. */
@RunWith(RobolectricTestRunner.class)
public class AncsClientTest {

    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final String POPUP = TOLD + "openModalPopup ";
    /** A notification's attributes in the order asked for: app id "com", subtitle "", title "Hi", message "Hello". */
    private static final byte[] ATTRIBUTES = {0, 5, 0, 0, 0, 0, 3, 0, 'c', 'o', 'm', 2, 0, 0, 1, 2, 0, 'H', 'i', 3, 5, 0,
            'H', 'e', 'l', 'l', 'o'};

    private BleHost host;

    @Before
    public void setUp() throws Exception {
        host = new BleHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void notificationsAreAskedForAndShown() throws Exception {
        BluetoothDevice phone = host.device("00:11:22:33:44:77", "iPhone");
        shadowOf(phone).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Type 4 picks the notification client; its status lines use slot 4.
        assertEquals(true, host.jni("JNI_ConnectBLEDevice", phone.getAddress(), 4));
        BluetoothGattService ancs = service("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
        BluetoothGattCharacteristic source = characteristic(ancs, "9FBF120D-6301-42D9-8C58-25E699A21DBD", NOTIFY);
        characteristic(ancs, "69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9", WRITE);
        BluetoothGattCharacteristic data = characteristic(ancs, "22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB", NOTIFY);
        BluetoothGattService extra = service("910D7233-BEFF-4915-B032-1BAA08A67828");
        BluetoothGattCharacteristic transfer = characteristic(extra, "08590F7E-DB05-467E-8757-72F6FAEB13D4", NOTIFY);
        characteristic(extra, "0E04C297-7E5A-489F-B0D2-53DDEE60F161", WRITE);
        // Both services are offered in the one link, so the client finds all its characteristics
        // in a single discovery.
        BluetoothGatt gatt = linkUp(phone, ancs, extra);
        AncsClient client = host.activity.sensorManager.notificationSensor;

        // enabling waits for the bond the user accepts on the phone
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        host.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        // The bond broadcast starts the enabling; the wait ends once the client has written its
        // nameRequest, which is its last write.
        pumpUntil(() -> Arrays.equals(AncsClient.nameRequest, shadowOf(gatt).getLatestWrittenBytes()));
        String status = TOLD + "updateBleServiceStatus 4|";
        assertEquals(status + "1\n" + status + "2\n", host.told());

        changed(gatt, source, new byte[] {0, 0, 1, 1, 5, 0, 0, 0});
        // The first event leads the client to write this request for that notification's
        // attributes.
        byte[] ask = {0, 5, 0, 0, 0, 0, 2, -1, -1, 1, -1, -1, 3, -1, -1};
        assertArrayEquals(ask, shadowOf(gatt).getLatestWrittenBytes());
        changed(gatt, source, new byte[] {1, 0, 1, 1, 6, 0, 0, 0}); // modified
        changed(gatt, source, new byte[] {0, 1, 1, 1, 7, 0, 0, 0}); // silent
        // The latest write is still the same request after the next two events.
        assertArrayEquals(ask, shadowOf(gatt).getLatestWrittenBytes());

        // The attributes arrive in three pieces; the parser keeps a partial reply and shows
        // nothing until the last piece completes it.
        changed(gatt, data, Arrays.copyOfRange(ATTRIBUTES, 0, 11));
        changed(gatt, data, Arrays.copyOfRange(ATTRIBUTES, 11, 24));
        assertEquals("", host.told());
        changed(gatt, data, Arrays.copyOfRange(ATTRIBUTES, 24, ATTRIBUTES.length));
        assertEquals(POPUP + "Hello\n", host.told());
        changed(gatt, data, new byte[] {1, 5, 0, 0, 0, 0, 3, 0}); // no notification's attributes: dropped
        changed(gatt, data, Arrays.copyOfRange(ATTRIBUTES, 0, 11));
        changed(gatt, data, new byte[] {9, 0, 0}); // bad attribute id: the parser starts over
        // The emptied buffer shows that the partial reply before the bad id was thrown away as
        // well.
        assertTrue(client.parser.buffer.isEmpty());
        changed(gatt, data, ATTRIBUTES);
        assertEquals(POPUP + "Hello\n", host.told());

        // Text on the second service is joined until an "EOM" piece arrives, then shown as one
        // popup.
        for (String part : new String[] {"Hel", "lo"}) changed(gatt, transfer, part.getBytes(StandardCharsets.UTF_8));
        assertEquals("", host.told());
        changed(gatt, transfer, "EOM".getBytes(StandardCharsets.UTF_8));
        assertEquals(POPUP + "Hello\n", host.told());
    }
}

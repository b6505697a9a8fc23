/*
 * Drives the heart-rate and speed/cadence sensors by calling the TwoNavJNI methods as the engine
 * would. It simulates the peripherals' GATT services and notifications, then checks the status and
 * value lines the engine is told along with the values the JNI getters return. The tests cover a
 * scan, heart-rate measurements of both widths, wheel and crank counters across their
 * wrap-arounds, and disconnection when a service or characteristic is missing or the adapter turns
 * off.
 */
package com.calvitec.twonav.bluetooth;

import static com.calvitec.twonav.bluetooth.BleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** BLE heart-rate and speed/cadence sensors, as the engine drives them through TwoNavJNI. */
@RunWith(RobolectricTestRunner.class)
public class BleSensorTest {

    private static final String HR = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String CSC = "00001816-0000-1000-8000-00805f9b34fb";
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    /**
     * After these prefixes comes the sensor slot, then a bar and the status code or the values.
     */
    private static final String STATUS = TOLD + "updateBleServiceStatus ", VALUE = TOLD + "setBleServiceValue ";
    private BleHost host;
    private BluetoothDevice belt, bike;

    @Before
    public void setUp() throws Exception {
        host = new BleHost();
        belt = host.device("00:11:22:33:44:55", "HRM");
        bike = host.device("00:11:22:33:44:66", "CSC");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The type is passed on unchanged; in these tests the status lines start with slot 0 for the
     * belt and slot 1 for the bike.
     */
    private Object connect(BluetoothDevice device, int type) throws Exception {
        return host.jni("JNI_ConnectBLEDevice", device.getAddress(), type);
    }

    @Test
    public void scanListsTheDevicesFoundInThreeSeconds() throws Exception {
        assertEquals(true, host.jni("JNI_IsBleAvailable"));
        Object[] scanned = new Object[1];
        Thread engine = host.engine(scanned, "JNI_ScanBLEDevices", 0);
        // The engine thread is in its timed wait only after the scan has begun, so the fake
        // results delivered below reach a running scan.
        pumpUntil(() -> engine.getState() == Thread.State.TIMED_WAITING); // scanning, its stop posted
        // The belt is reported twice with different signal strengths, yet the list checked at the
        // end names it once.
        for (int rssi : new int[] {-60, -58}) shadowOf(host.adapter).getSingleLeScanCallback().onLeScan(belt, rssi, new byte[0]);
        // At 2.9 s the scan callback is still registered; 100 ms more, 3 s in all, unregisters it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        engine.interrupt(); // ends the caller's 4 s wait early
        engine.join(5000);
        assertEquals(true, scanned[0]);
        assertEquals("HRM|00:11:22:33:44:55;", host.jni("JNI_GetBLEScannedDevices"));
    }

    @Test
    public void heartRateIsReportedIn8And16Bits() throws Exception {
        assertEquals(true, connect(belt, 0));
        assertEquals(STATUS + "0|1\n", host.told());
        assertEquals(1, host.jni("JNI_GetBLEStatus", 0));
        // The timer is read before the link, so a different object afterwards shows that the link
        // replaced it.
        Object timer = ReflectionHelpers.getField(host.activity.sensorManager.heartRateSensor, "timer");

        BluetoothGattService hr = service(HR);
        BluetoothGattCharacteristic measurement = characteristic(hr, "00002a37-0000-1000-8000-00805f9b34fb", NOTIFY);
        BluetoothGatt gatt = linkUp(belt, hr);
        assertEquals(STATUS + "0|2\n", host.told());
        // Linking writes the enable value into the characteristic's notification descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertNotSame("30 s timer cancelled", timer, ReflectionHelpers.getField(host.activity.sensorManager.heartRateSensor, "timer"));

        // A flags byte of 0 means an 8-bit heart rate follows, here 72.
        changed(gatt, measurement, new byte[] {0, 72});
        assertEquals(VALUE + "0|72.0\n", host.told());
        assertEquals(72f, host.jni("JNI_GetBLEValue", 0));
        // Flag 1 gives a 16-bit little-endian rate: 0x2c + 0x01 * 256 = 300.
        changed(gatt, measurement, new byte[] {1, 0x2c, 0x01});
        assertEquals(VALUE + "0|300.0\n", host.told());
        assertEquals(300f, host.jni("JNI_GetBLEValue", 0));
        // A rate of 0 is read back as -1; the lines it told the engine are dropped below.
        changed(gatt, measurement, new byte[] {0, 0});
        assertEquals(-1f, host.jni("JNI_GetBLEValue", 0));

        host.told();
        assertEquals(true, host.jni("JNI_DisconnectBLEDevice", 0));
        assertEquals(STATUS + "0|0\n", host.told());
        assertTrue(shadowOf(gatt).isClosed());
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** Flags, wheel revolutions (32 bits), wheel time, crank revolutions, crank time (16 bits, 1/1024 s). */
    private static byte[] csc(long wheel, int wheelTime, int crank, int crankTime) {
        // Each field is little-endian, low byte first; flags 3 mean both wheel and crank data are
        // present.
        return new byte[] {3, (byte) wheel, (byte) (wheel >> 8), (byte) (wheel >> 16), (byte) (wheel >> 24),
                (byte) wheelTime, (byte) (wheelTime >> 8), (byte) crank, (byte) (crank >> 8),
                (byte) crankTime, (byte) (crankTime >> 8)};
    }

    @Test
    public void wheelAndCrankDataGiveSpeedAndCadenceAcrossWrapArounds() throws Exception {
        assertEquals(true, connect(bike, 1));
        // Sets the wheel size that the speed below is worked out from (2000 per turn).
        assertEquals(true, host.jni("JNI_SetWheel", 2000f));
        BluetoothGattService csc = service(CSC);
        BluetoothGattCharacteristic measurement = characteristic(csc, "00002a5b-0000-1000-8000-00805f9b34fb", NOTIFY);
        BluetoothGatt gatt = linkUp(bike, csc);
        assertEquals(STATUS + "1|1\n" + STATUS + "1|2\n", host.told());

        changed(gatt, measurement, csc(100, 1024, 50, 1024));
        changed(gatt, measurement, csc(102, 2048, 52, 2560));
        // the first sample is only the baseline; then 2 turns of 2000 mm in 1 s, 2 crank turns in 1.5 s
        assertEquals(VALUE + "1|-1.0|-1.0\n" + VALUE + "1|4.0|80.0\n", host.told());
        assertEquals(4f, host.jni("JNI_GetBLEValue", 2));
        assertEquals(80f, host.jni("JNI_GetBLEValue", 1));

        // Next sample: wheel 0xFFFFFFFF to 1 is 2 turns, and time 65024 to 512 is 512 + 65536 -
        // 65024 = 1024, which is 1 s, so the speed is 4.0.
        changed(gatt, measurement, csc(0xFFFFFFFFL, 65024, 65535, 65024));
        host.told();
        changed(gatt, measurement, csc(1, 512, 1, 512));
        // The crank goes from 65535 to 1, 2 turns in the same 1 s, which gives 120 per minute.
        assertEquals(VALUE + "1|4.0|120.0\n", host.told());
        // Standing still: the same sample again keeps the values
        changed(gatt, measurement, csc(1, 512, 1, 512));
        assertEquals(VALUE + "1|4.0|120.0\n", host.told());

        // A crank-only sensor: its crank data follows the flags
        changed(gatt, measurement, new byte[] {2, (byte) 0xf4, 1, 0, 4});
        host.told();
        changed(gatt, measurement, new byte[] {2, (byte) 0xf6, 1, 0, 10});
        assertEquals(VALUE + "1|4.0|80.0\n", host.told());
    }

    @Test
    public void aMissingServiceOrCharacteristicOrTheAdapterTurningOffDisconnects() throws Exception {
        assertEquals(true, connect(belt, 0));
        // A second connect to a device that is already connecting answers false.
        assertEquals(false, connect(belt, 0));
        // The belt offers only a service other than heart rate, so the app closes the link and
        // reports status 0.
        BluetoothGatt gatt = linkUp(belt, service("0000180f-0000-1000-8000-00805f9b34fb"));
        assertEquals(STATUS + "0|1\n" + STATUS + "0|0\n", host.told());
        assertTrue(shadowOf(gatt).isClosed());

        assertEquals(true, connect(bike, 3));
        // The speed/cadence service is present but has no measurement characteristic, which also
        // ends in status 0.
        linkUp(bike, service(CSC));
        assertEquals(STATUS + "1|1\n" + STATUS + "1|0\n", host.told());
        assertEquals(0, host.jni("JNI_GetBLEStatus", 2));

        assertEquals(true, connect(belt, 0));
        // Announcing that the adapter is turning off disconnects the sensor that is linking.
        host.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STATUS + "0|1\n" + STATUS + "0|0\n", host.told());
        // Index 1 is the belt's second GATT connection, the one made by the third connect.
        assertTrue(shadowOf(shadowOf(belt).getBluetoothGatts().get(1)).isClosed());
    }
}

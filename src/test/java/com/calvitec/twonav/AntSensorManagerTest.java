/*
 * Exercises the ANT+ sensor manager through the engine's JNI calls with no radio present. found()
 * plays a device turning up in the manager's multi-device search, grant() plays the plugin handing
 * over access, and the tests then call the data receivers directly and read values back by channel
 * with JNI_GetANTValue. In these tests channel 0 is heart rate, 1 and 2 cadence and speed, and 3
 * to 13 the power meter's values. A heart rate or speed of zero, and any value once its sensor is
 * dropped, reads as -1.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.a.d;
import com.dsi.ant.plugins.antplus.pcc.a.e;
import com.dsi.ant.plugins.antplus.pcc.a.g;
import com.dsi.ant.plugins.antplus.pcc.ai;
import com.dsi.ant.plugins.antplus.pcc.cr;
import com.dsi.ant.plugins.antplus.pcc.cs;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;
import com.dsi.ant.plugins.antplus.pccbase.aa;
import java.math.BigDecimal;
import java.util.EnumSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ANT+ with the stand-in: no radio, so the test plays found devices and the plugin's answers. */
@RunWith(RobolectricTestRunner.class)
public class AntSensorManagerTest {

    private ActivityController<TwoNavActivity> controller;
    private TwoNavJNI jni;
    private AntSensorManager ant;
    private EngineLog log;

    @Before
    public void setUp() {
        // settings is static; a fresh AppSettings keeps values changed by other tests out of this
        // one.
        TwoNavActivity.settings = new AppSettings();
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        jni = controller.get().jni;
        ant = controller.get().antManager;
        log = new EngineLog();
    }

    @After
    public void tearDown() throws InterruptedException {
        TwoNavActivity activity = controller.get();
        controller.pause().stop().destroy();
        // The worker thread may still run after destroy; joining it for up to 5 seconds keeps it
        // from outliving the test.
        if (activity.workerThread != null) ((Thread) activity.workerThread).join(5000);
    }

    private void found(e type, int number) {
        // Hands a result straight to the search's receiver, as the plugin would on finding a
        // device; the number also names it, e.g. device 1234.
        ant.deviceSearch.searchReceiver.a(new MultiDeviceSearchResult(type, number, "device " + number));
    }

    /** The plugin grants access from its own thread; the SUCCESS path waits on the UI thread (ServerCommand). */
    private void grant(final aa request, final com.dsi.ant.plugins.antplus.pccbase.a_2 plugin) throws InterruptedException {
        final Throwable[] failure = new Throwable[1];
        // Under Robolectric the test runs on the main looper's thread, so granting from it would
        // wait on itself; a separate thread grants while this thread keeps idling the looper.
        Thread service = new Thread(() -> {
            try {
                request.resultReceiver.a(plugin, g.SUCCESS, d.TRACKING);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        service.start();
        // Each pass runs what the grant posted to the main looper, then waits up to 10 ms for the
        // service thread.
        while (service.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            service.join(10);
        }
        // A last idle runs anything posted just before the service thread ended; a failure is
        // rethrown here on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    @Test
    public void connectSearchesTheChannelsTypesAndAFailedSearchTurnsAntOff() {
        assertFalse(jni.JNI_IsANTPlus());
        ant.enabled = true; // as with a plugin service installed
        // Channel 2 returns false yet starts a search for BIKE_SPD and BIKE_SPDCAD; channel 7
        // restarts it for BIKE_POWER only.
        assertFalse(jni.JNI_ConnectANTDevice(2));
        assertEquals(EnumSet.of(e.BIKE_SPD, e.BIKE_SPDCAD), ant.deviceSearch.deviceTypes);
        jni.JNI_ConnectANTDevice(7);
        assertEquals(EnumSet.of(e.BIKE_POWER), ant.deviceSearch.deviceTypes);
        // ANT+ reads as on while the search is pending; once the looper runs, the failed search
        // turns it off again.
        assertTrue(jni.JNI_IsANTPlus());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(jni.JNI_IsANTPlus());
    }

    @Test
    public void heartRateStrapConnectsReportsAndDisconnects() throws InterruptedException {
        jni.JNI_ConnectANTDevice(0);
        // A power meter turning up during a heart-rate search opens no power connection.
        found(e.BIKE_POWER, 7);
        assertNull(ant.powerConnection);
        found(e.HEARTRATE, 1234);
        aa request = ant.hrmConnection;
        assertEquals(1234, request.deviceNumber);
        cr strap = new cr(1234);
        grant(request, strap);
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 ANT_ConnectDeviceSUCCESS HRM\n"));
        // A second strap found after the connection leaves the first request in place.
        found(e.HEARTRATE, 999);
        assertSame(request, ant.hrmConnection);

        // A reading of 0 is kept as no value, -1; the next reading of 72 replaces it.
        strap.heartRateReceiver.a(0L, EnumSet.noneOf(e.class), 0, 1L, cs.LIVE_DATA);
        assertEquals(-1f, jni.JNI_GetANTValue(0), 0f);
        strap.heartRateReceiver.a(1L, EnumSet.noneOf(e.class), 72, 2L, cs.LIVE_DATA);
        assertEquals(72f, jni.JNI_GetANTValue(0), 0f);
        // Unknown channels fall back to the heart rate.
        assertEquals(72f, jni.JNI_GetANTValue(99), 0f);

        // The dead state drops the plugin, yet disconnecting still closes the request and the
        // channel reads -1.
        request.stateReceiver.a(d.DEAD);
        assertNull(ant.hrmPcc);
        assertTrue(jni.JNI_DisconnectANTDevice(0));
        assertTrue(request.closed);
        assertEquals(-1f, jni.JNI_GetANTValue(0), 0f);
    }

    @Test
    public void combinedCadenceSensorAsksForItsSpeedHalf() throws InterruptedException {
        jni.JNI_ConnectANTDevice(1);
        found(e.BIKE_CADENCE, 55);
        com.dsi.ant.plugins.antplus.pcc.a_2 cadence = new com.dsi.ant.plugins.antplus.pcc.a_2(55, true);
        grant(ant.cadenceConnection, cadence);
        // Granting cadence for device 55 makes the manager ask for the speed side of the same
        // device number.
        assertEquals(55, ant.speedConnection.deviceNumber);
        ai speed = new ai(55, false);
        grant(ant.speedConnection, speed);
        String told = log.read();
        assertTrue(told, told.contains("ANT_ConnectDeviceSUCCESS CAD\n") && told.contains("ANT_ConnectDeviceSUCCESS SPD\n"));
        assertEquals(2.068f, speed.speedReceiver.wheelCircumference.floatValue(), 1e-6f);

        cadence.cadenceReceiver.a(new BigDecimal("85.5"));
        speed.speedReceiver.a(new BigDecimal("7.25"));
        assertEquals(85.5f, jni.JNI_GetANTValue(1), 0f);
        assertEquals(7.25f, jni.JNI_GetANTValue(2), 0f);
        // A speed of zero reads -1, as a zero heart rate does.
        speed.speedReceiver.a(BigDecimal.ZERO);
        assertEquals(-1f, jni.JNI_GetANTValue(2), 0f);

        // Losing the speed side clears only speedPcc; disconnecting channel 1 afterwards still
        // clears the cadence value.
        ant.speedConnection.stateReceiver.a(d.DEAD);
        assertNull(ant.speedPcc);
        jni.JNI_DisconnectANTDevice(1);
        assertEquals(-1f, jni.JNI_GetANTValue(1), 0f);
    }

    @Test
    public void powerMeterFeedsEveryPowerChannel() throws InterruptedException {
        jni.JNI_ConnectANTDevice(3);
        found(e.BIKE_POWER, 77);
        AntPlusBikePowerPcc power = new AntPlusBikePowerPcc(77);
        grant(ant.powerConnection, power);
        assertTrue(log.read().contains("ANT_ConnectDeviceSUCCESS POW\n"));

        power.calculatedPowerReceiver.a(new BigDecimal("250.5"));
        power.torqueEffectivenessReceiver.a(new BigDecimal("71"), new BigDecimal("69"));
        power.pedalSmoothnessReceiver.a(new BigDecimal("21"), new BigDecimal("23"));
        power.instantaneousCadenceReceiver.a(90);
        power.pedalPowerReceiver.a(52);
        power.powerReceiver.a(260, 123456L);
        power.crankCadenceReceiver.a(new BigDecimal("91.5"));
        // Channels 3 to 13; the OCA value is never cached.
        float[] expected = {250.5f, 71, 69, 21, 23, 90, 52, 123456, 260, 91.5f, -1};
        for (int channel = 3; channel <= 13; channel++)
            assertEquals("channel " + channel, expected[channel - 3], jni.JNI_GetANTValue(channel), 0f);

        ant.powerConnection.stateReceiver.a(d.DEAD);
        assertNull(ant.powerPcc);
        // Disconnecting channel 8, one power channel, drops the whole meter, so every channel from
        // 3 to 13 reads -1.
        jni.JNI_DisconnectANTDevice(8);
        for (int channel = 3; channel <= 13; channel++)
            assertEquals(-1f, jni.JNI_GetANTValue(channel), 0f);
    }
}

/*
 * Tests the app's GPS bridge under Robolectric. It covers turning GPS on and off through the
 * engine callbacks, how each fix and satellite report is passed on, and the provider-enabled
 * check. After setup, each test makes LegacyLocationManager the activity's location service, so
 * the bridge registers its status listener there while fixes still come from Robolectric's
 * location shadow. Engine output is checked through EngineLog, whose read returns only what was
 * logged since the previous read; the later assertions in a test rely on that.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {

    /**
     * The location service as the platform gives it to this app (target SDK 22): it still takes
     * the old GpsStatus listener and answers getGpsStatus, which SDK 35's shadow refuses. Fixes
     * and provider state stay with Robolectric's location shadow.
     */
    static final class LegacyLocationManager extends LocationManager {
        /**
         * Status listeners in registration order. Tests read the size to count registrations and
         * take index 0 to drive status events by hand.
         */
        final List<GpsStatus.Listener> statusListeners = new ArrayList<>();
        /**
         * Satellite data that getGpsStatus reports; it stays null until a test sets it.
         */
        GnssStatus gnss;

        LegacyLocationManager(Context context) {
            // The service interface is a dynamic proxy that answers every call with null, so the
            // constructor has a service to hold without any binder.
            super(context, (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                    new Class<?>[] {ILocationManager.class}, (proxy, method, args) -> null));
        }

        @Override
        public boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // A list accepts duplicates, so the single registration checked after two on-calls
            // comes from the bridge itself, not from this manager.
            return statusListeners.add(listener);
        }

        @Override
        public void removeGpsStatusListener(GpsStatus.Listener listener) {
            statusListeners.remove(listener);
        }

        @Override
        public GpsStatus getGpsStatus(GpsStatus status) {
            // With no object to reuse, a new status is built from the current gnss with a time to
            // first fix of 0.
            if (status == null) return GpsStatus.create(gnss, 0);
            // Otherwise the caller's object is refilled in place through its private setStatus. A
            // reflection failure becomes an AssertionError, so the test fails instead of going on
            // with stale data.
            try {
                Method refill = GpsStatus.class.getDeclaredMethod("setStatus", GnssStatus.class, int.class);
                refill.setAccessible(true);
                refill.invoke(status, gnss, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return status;
        }
    }

    private ActivityController<TwoNavActivity> controller;
    private TwoNavActivity activity;
    private LegacyLocationManager location;

    @Before
    public void setUp() {
        // Settings are assigned before the activity is built, because setup runs the activity's
        // startup code.
        TwoNavActivity.settings = new AppSettings();
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        // Runs work that startup posted to the main thread before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Only lookups of the location service made after this replacement see the legacy manager.
        location = new LegacyLocationManager(activity);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.LOCATION_SERVICE, location);
    }

    @After
    public void tearDown() throws InterruptedException {
        controller.pause().stop().destroy();
        // Waits up to five seconds for the activity's worker thread to end so it does not run on
        // into the next test. With no worker there is nothing to wait for.
        if (activity.workerThread != null) ((Thread) activity.workerThread).join(5000);
    }

    /**
     * Builds a GPS fix at a fixed position and altitude. With full false it has no speed, bearing
     * or accuracy.
     */
    private static Location fix(long time, boolean full) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(time);
        fix.setLatitude(41.5);
        fix.setLongitude(2.25);
        fix.setAltitude(120);
        if (full) {
            fix.setSpeed(5.5f);
            fix.setBearing(90);
            fix.setAccuracy(4);
        }
        return fix;
    }

    @Test
    public void gpsOnSendsEachFixInWholeSecondsAndGpsOffStopsThem() {
        EngineLog log = new EngineLog();
        assertTrue(activity.jni.JNI_GPSConnectionCallBack(true));
        // A second on-call still returns true but must not register again: one status listener and
        // one location request.
        assertTrue(activity.jni.JNI_GPSConnectionCallBack(true));
        assertEquals(1, location.statusListeners.size());
        assertEquals(1, shadowOf(location).getRequestLocationUpdateListeners().size());

        shadowOf(location).simulateLocation(fix(1234567L, true));
        shadowOf(location).simulateLocation(fix(2000999L, false));
        shadowOf(Looper.getMainLooper()).idle();
        String told = log.read();
        // 1234567 ms becomes 1234 s by dropping the milliseconds. Coordinates print with six
        // decimals, followed by speed, altitude, bearing and accuracy.
        assertTrue(told, told.contains("UpdateLocation 1234 41.500000 2.250000 5.5 120 90 4\n"));
        // 2000999 ms gives 2000 s, and each field the fix lacks is sent as -1.
        assertTrue(told, told.contains("UpdateLocation 2000 41.500000 2.250000 -1 120 -1 -1\n"));

        // Turning off removes both the status listener and the location request, so a later fix
        // reaches no one.
        assertTrue(activity.jni.JNI_GPSConnectionCallBack(false));
        assertEquals(0, location.statusListeners.size());
        assertEquals(0, shadowOf(location).getRequestLocationUpdateListeners().size());
        shadowOf(location).simulateLocation(fix(3000000L, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.read().contains("UpdateLocation"));
    }

    @Test
    public void noGpsChangeOnceShutdownHasBegun() {
        // Once shutdown has begun, the on-call reports false and registers nothing, even after
        // queued main-thread work runs.
        activity.jni.JNI_ShutdownCallBack();
        assertFalse(activity.jni.JNI_GPSConnectionCallBack(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, location.statusListeners.size());
        assertEquals(0, shadowOf(location).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void satelliteStatusBuildsTheGpsSentenceAfresh() {
        activity.jni.JNI_GPSConnectionCallBack(true);
        GpsStatus.Listener status = location.statusListeners.get(0);
        // The builder takes constellation, satellite id, signal strength, elevation, azimuth, then
        // the ephemeris, almanac and used-in-fix flags, then carrier and baseband fields left
        // unset.
        location.gnss = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30.7f, 45.9f, 120.2f, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 18f, 10f, 300f, true, true, false, false, 0, false, 0)
                .build();
        status.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        // Each satellite gives id, elevation, azimuth and signal strength as three-digit whole
        // numbers, then 1 or 0 for used in fix, and ends with a semicolon. 45.9 and 30.7 become
        // 045 and 030, so fractions are cut, not rounded.
        assertEquals("005,045,120,030,1;012,010,300,018,0;", activity.jni.JNI_GetGpsTrama());

        location.gnss = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 25f, 11f, 301f, true, true, true, false, 0, false, 0)
                .build();
        status.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        // The second report holds only satellite 12 and so does the sentence, so nothing from the
        // earlier report is kept.
        assertEquals("012,011,301,025,1;", activity.jni.JNI_GetGpsTrama());
    }

    @Test
    public void gpsEnabledFollowsTheProviderAndSettingsOpen() {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The answer follows the GPS provider's current state each time it is asked.
        assertFalse(activity.jni.JNI_IsGPSEnabledCallBack());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(activity.jni.JNI_IsGPSEnabledCallBack());

        activity.jni.JNI_OpenLocationSettings();
        // Opening settings starts an activity with the system's location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

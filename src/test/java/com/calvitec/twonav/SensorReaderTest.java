/*
 * Tests the activity's device sensor handling. The orientation sensor's azimuth goes to the engine
 * as a magnetic bearing, and the engine can ask for readings by sensor type through non-public JNI
 * methods. Sensors are added to Robolectric's sensor manager before the activity is built, and
 * events are pushed to whatever listeners the activity registered. Teardown checks that destroying
 * the activity unregisters every one of them.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Device sensors: the compass and the SensorReader's readings in engine units. */
@RunWith(RobolectricTestRunner.class)
public class SensorReaderTest {

    private ActivityController<TwoNavActivity> controller;
    private SensorManager sensors;

    @Before
    public void setUp() {
        // Settings are set before any activity is built.
        TwoNavActivity.settings = new AppSettings();
        // Robolectric's sensor manager for the application; tests add sensors and send events
        // through it.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    @After
    public void tearDown() throws InterruptedException {
        TwoNavActivity activity = controller.get();
        controller.pause().stop().destroy();
        // Waits up to five seconds for the worker thread, if there is one.
        if (activity.workerThread != null) ((Thread) activity.workerThread).join(5000);
        // Every listener registered at start must be gone after destroy.
        assertEquals("listeners left at destroy", 0, shadowOf(sensors).getListeners().size());
    }

    /** The device has these sensors when the app starts. */
    private TwoNavJNI start(int... types) {
        // Sensors are added before the activity is built, so it finds them at startup.
        for (int type : types) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().jni;
    }

    private void send(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        // Delivers the event to the listeners registered for this type's default sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    private static Object call(TwoNavJNI jni, String name, int id) throws Exception {
        // Looks the method up with one int parameter and calls it even when it is not public;
        // results come back boxed.
        Method method = TwoNavJNI.class.getDeclaredMethod(name, int.class);
        method.setAccessible(true);
        return method.invoke(jni, id);
    }

    @Test
    public void compassAzimuthReachesTheEngine() {
        start(Sensor.TYPE_ORIENTATION);
        EngineLog log = new EngineLog();
        send(Sensor.TYPE_ORIENTATION, 123.5f, 4f, 5f);
        // values[0] of an orientation event is the azimuth, passed on unchanged as 123.5.
        assertTrue(log.read().contains("UpdateMagneticBearing 123.5\n"));
    }

    @Test
    public void sensorReadingsAreInEngineUnits() throws Exception {
        TwoNavJNI jni = start(Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE,
                Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER);
        send(Sensor.TYPE_PRESSURE, 1013.25f);
        send(Sensor.TYPE_PROXIMITY, 5f);
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 20f);
        send(Sensor.TYPE_RELATIVE_HUMIDITY, 45f);
        send(Sensor.TYPE_LIGHT, 300f);
        send(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);

        // Pressure in hectopascals becomes pascals: 1013.25 × 100 = 101325.
        assertEquals(101325f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_PRESSURE), 0.01f);
        // Proximity in centimetres becomes metres: 5 / 100 = 0.05.
        assertEquals(0.05f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_PROXIMITY), 1e-6f);
        // Temperature in degrees Celsius becomes kelvin: 20 + 273.15 = 293.15.
        assertEquals(293.15f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_AMBIENT_TEMPERATURE), 1e-3f);
        // Humidity and light pass through unchanged, so the allowed difference is zero.
        assertEquals(45f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_RELATIVE_HUMIDITY), 0f);
        assertEquals(300f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_LIGHT), 0f);
        for (int type : new int[] {Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE,
                Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT})
            assertTrue((Boolean) call(jni, "JNI_HasSensorValue", type));
        // A sensor the reader does not handle is not offered, even when the device has it.
        assertFalse((Boolean) call(jni, "JNI_HasSensorValue", Sensor.TYPE_ACCELEROMETER));
        // The unhandled sensor reads as -1.
        assertEquals(-1f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_ACCELEROMETER), 0f);
    }

    @Test
    public void absentSensorGivesFalseAndMinusOne() throws Exception {
        TwoNavJNI jni = start(Sensor.TYPE_LIGHT);
        send(Sensor.TYPE_LIGHT, 300f);
        // A type missing from the device reports no value and reads -1. The light sensor that is
        // present still reports a value.
        assertFalse((Boolean) call(jni, "JNI_HasSensorValue", Sensor.TYPE_PRESSURE));
        assertEquals(-1f, (Float) call(jni, "JNI_GetSensorValue", Sensor.TYPE_PRESSURE), 0f);
        assertTrue((Boolean) call(jni, "JNI_HasSensorValue", Sensor.TYPE_LIGHT));
    }
}

/*
 * Starts the app under Robolectric on a simulated device with Bluetooth, BLE and the adapter
 * switched on, and gives the sensor tests a shared harness around it. The constructor clears the
 * static BluetoothSensorManager state, builds and starts TwoNavActivity, and waits for its worker
 * thread. Only after that does it open an EngineLog, which told() then reads. The engine is played
 * through reflection: jni() calls a TwoNavJNI method directly, engine() runs one on a daemon
 * thread, and fromEngine() pumps the main looper until that thread ends. The static helpers build
 * GATT services and characteristics, link a peripheral and deliver characteristic changes to the
 * app's GATT callback.
 */
package com.calvitec.twonav.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.calvitec.twonav.AppSettings;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The app started on a device with Bluetooth and BLE, the adapter on. */
public final class BleHost {

    /**
     * Every message the engine is told through the posted-string channel starts with this prefix,
     * so the tests build their expected lines on it.
     */
    public static final String TOLD = "PDAUIEnginePostMessageString 1029 ";
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final ActivityController<TwoNavActivity> controller;
    public final TwoNavActivity activity;
    private final EngineLog log;

    public BleHost() throws InterruptedException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The app's Bluetooth code is reached only when the package manager reports both features,
        // so they are set before the activity exists.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        // Must run before the activity is built, so that it creates a new manager and does not
        // reuse one left by an earlier test.
        forgetSensorManager();
        TwoNavActivity.settings = new AppSettings();
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        // Runs the startup work the activity posted to the main looper; the join then waits at
        // most 5 s for its worker thread and does not fail if that thread is still running.
        shadowOf(Looper.getMainLooper()).idle();
        ((Thread) activity.workerThread).join(5000);
        // Opened after startup, so the first told() holds only what the engine heard after the
        // host was ready.
        log = new EngineLog();
    }

    /** BluetoothSensorManager outlives activities. */
    private static void forgetSensorManager() {
        ReflectionHelpers.setStaticField(BluetoothSensorManager.class, "instance", null);
        BluetoothSensorManager.foundDevices.clear();
    }

    public void close() {
        controller.pause().stop().destroy();
        forgetSensorManager();
    }

    /** What the engine was told since the last read, but the activity timer's ticks. */
    public String told() {
        // Drops each timer tick, so a test can compare the log exactly without knowing how many
        // ticks went by.
        return log.read().replace("PDAUIEnginePostMessage 275 0 0\n", "");
    }

    public Object jni(String name, Object... args) throws Exception {
        // Takes the first declared method with this name and does not tell overloads apart; an
        // exception thrown inside it comes back wrapped in InvocationTargetException.
        for (Method method : activity.jni.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(activity.jni, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The engine's call on a thread of its own; its answer is in answer[0] when the thread ends. */
    public Thread engine(Object[] answer, String name, Object... args) {
        Thread engine = new Thread(() -> {
            try {
                answer[0] = jni(name, args);
            } catch (Exception e) {
                answer[0] = e;
            }
        });
        // A daemon thread, so a call that never returns cannot keep the test JVM running.
        engine.setDaemon(true);
        engine.start();
        return engine;
    }

    public Object fromEngine(String name, Object... args) throws InterruptedException {
        Object[] answer = new Object[1];
        Thread engine = engine(answer, name, args);
        // The caller pumps the main looper while it waits, because the engine's call can block on
        // work that only runs once the main looper is idled.
        pumpUntil(() -> !engine.isAlive());
        return answer[0];
    }

    public static void pumpUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round; each failing round asserts the 5 s deadline,
        // runs the main looper's pending work, then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    public static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** With the descriptor that turns notifications on. */
    public static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BaseSensor.CCC_DESCRIPTOR_UUID, 0));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The peripheral offering these services links up. */
    public static BluetoothGatt linkUp(BluetoothDevice device, BluetoothGattService... services) {
        // Takes the device's first GATT connection, so the app must already have asked to connect
        // to this device; the services are added before the connected state so that discovery
        // finds them.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services) shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        return gatt;
    }

    public static void changed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte... value) {
        characteristic.setValue(value);
        // The callback runs on the calling thread and not on a Bluetooth thread, so the effects
        // can be checked right after this returns.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}

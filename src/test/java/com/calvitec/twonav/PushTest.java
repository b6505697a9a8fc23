/*
 * Tests push registration and push messages. Registration runs as a task on AsyncTask's serial
 * executor, either when the activity starts or when GcmRegistrar registers again. It stores the id
 * and app version in the activity's preferences and sends the id to the engine as command 3219.
 * Messages go from GcmBroadcastReceiver to GcmIntentService. With a session they reach the engine
 * at once; without one they become notification 2, whose intent opens the activity, which then
 * passes the message on.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import com.calvitec.common.CompeApplication;
import com.calvitec.common.GcmRegistrar;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.bluetooth.BluetoothSensorManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Push registration through the activity's session, and push messages through the receiver and service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * One log serves the whole test; each read returns only what was logged since the previous
     * read.
     */
    private final EngineLog log = new EngineLog();

    @Before
    public void setUp() throws Exception {
        // Resets the static pending flag and the Bluetooth manager's static single instance, so no
        // test starts from state left by an earlier one.
        TwoNavActivity.pushRegistrationPending = false;
        java.lang.reflect.Field single = BluetoothSensorManager.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
    }

    /** Lets the registration task (run on AsyncTask's serial executor) and what it posts finish. */
    private static void finishRegistration() throws InterruptedException {
        // First runs the main-thread work that starts the task.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this countdown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Then runs what the finished task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<TwoNavActivity> start(Intent intent) throws InterruptedException {
        // A null intent starts the activity as a plain launch.
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class, intent).setup();
        finishRegistration();
        return controller;
    }

    /** The push intent, as the receiver hands it to the service; the service handles it. */
    private static Intent push(String message, String data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("prdata", data);
        // Clears earlier starts, so the next started service is the one this receive asks for.
        shadowOf(app).clearStartedServices();
        new GcmBroadcastReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Builds the service with that intent and handles it on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        return started;
    }

    @Test
    public void registrationIdReachesTheEngineAndIsReusedForTheSameVersion() throws Exception {
        ActivityController<TwoNavActivity> controller = start(null);
        SharedPreferences prefs = controller.get().getSharedPreferences("TwoNavActivity", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", "");
        assertFalse(id.isEmpty());
        // The engine gets the stored id in a 3219 command.
        assertTrue(log.read().contains("PDAUIEngineRunCommand 3219 " + id + "\n"));
        assertFalse(TwoNavActivity.pushRegistrationPending);

        // With the stored version unchanged, registering again sends nothing to the engine.
        new GcmRegistrar().register();
        finishRegistration();
        assertFalse(log.read().contains("PDAUIEngineRunCommand 3219"));

        int version = prefs.getInt("appVersion", 0);
        // Lowering the stored version by one makes the stored id count as stale, so the next
        // register fetches an id again.
        prefs.edit().putInt("appVersion", version - 1).putString("registration_id", "old").commit();
        new GcmRegistrar().register();
        finishRegistration();
        // The id fetched again equals the first one; it replaces "old", and the stored version
        // returns to the current one.
        assertTrue(log.read().contains("PDAUIEngineRunCommand 3219 " + id + "\n"));
        assertEquals(version, prefs.getInt("appVersion", 0));
        assertEquals(id, prefs.getString("registration_id", ""));
        controller.pause().stop().destroy();
    }

    @Test
    public void messageToAnOpenSessionReachesTheEngine() throws Exception {
        ActivityController<TwoNavActivity> controller = start(null);
        // Drains what startup logged, so the next read shows only the message.
        log.read();
        push("Route shared", "id=42");
        // The engine message is the text, the data and "actv=1", joined by bars.
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 compeEngine_pushMessage Route shared|id=42|actv=1\n"));
        // No wake lock is left held once the message is handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message for an open session shows no notification.
        assertNull(shadowOf(manager).getNotification(2));
        controller.pause().stop().destroy();
    }

    @Test
    public void messageWithoutSessionIsANotificationThatOpensTheActivity() throws Exception {
        // With no session, the message must not reach the engine directly.
        CompeApplication.clearSession();
        push("Route shared", "id=42");
        assertFalse(log.read().contains("compeEngine_pushMessage"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Route shared", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TwoNavActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the data with "actv=1" appended, without the message text.
        assertEquals("id=42|actv=1", open.getStringExtra("AppIntentPrData"));

        ActivityController<TwoNavActivity> controller = start(open);
        // Starting the activity from that intent passes the full message to the engine.
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 compeEngine_pushMessage Route shared|id=42|actv=1\n"));
        controller.pause().stop().destroy();
    }
}

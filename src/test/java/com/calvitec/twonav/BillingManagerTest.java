/*
 * Checks the in-app billing manager through the engine's JNI calls and the activity's lifecycle.
 * start() builds the activity, idles the main looper and waits for the worker thread before
 * creating the log, so startup work is done before any read. The tests grant purchases on the
 * store client, drive purchases and consumes through TwoNavJNI, idle the looper for the store's
 * answers and compare the exact compeEngine_ lines sent to the engine. The last test swaps in a
 * recording client to see what the activity forwards to it.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.a.a.a.a.h;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static final String COMMAND = "PDAUIEnginePostMessageString 1029 ";

    private ActivityController<TwoNavActivity> controller;
    private TwoNavActivity activity;
    private TwoNavJNI jni;
    private EngineLog log;

    @Before
    public void start() throws InterruptedException {
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        jni = activity.jni;
        idle();
        ((Thread) activity.workerThread).join(5000);
        log = new EngineLog();
    }

    @After
    public void stop() {
        // theActivityHandsResultsToTheStoreAndReleasesItOnDestroy destroys the activity itself, so
        // destroy runs here only when it has not happened yet.
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initBindsOneStoreClientAndTellsTheEngine() {
        assertFalse(jni.JNI_BillingOK());
        // Init returns true at once, but billing is OK only after the looper runs; a second init
        // keeps the same manager.
        assertTrue(jni.JNI_InitBilling("products"));
        BillingManager manager = activity.billingManager;
        assertFalse(jni.JNI_BillingOK());
        jni.JNI_InitBilling("products");
        assertSame(manager, activity.billingManager);
        idle();
        assertTrue(jni.JNI_BillingOK());
        String told = log.read();
        assertTrue(told, told.contains(COMMAND + "compeEngine_endInAppStore"));
    }

    @Test
    public void purchasesAndConsumesFollowTheStoreAndTheConsumableRule() throws InterruptedException {
        jni.JNI_InitBilling("products");
        // Owned before the store loads the owned purchases.
        h map = activity.billingManager.billing.grant("com.x.map.1", false);
        activity.billingManager.billing.grant("com.x.tile.1", false);
        activity.billingManager.billing.grant("com.x.geoportail.1", false);
        idle();
        log.read();

        // Not owned: the store answers unpaid. The engine's worker thread asks.
        Thread engine = new Thread(() -> jni.JNI_Compra("com.x.map.2"));
        engine.start();
        engine.join(5000);
        idle();
        assertEquals(COMMAND + "compeEngine_responseCompra |1|-1||\n", log.read());

        // An owned non-consumable is answered with its stored purchase.
        jni.JNI_Compra("com.x.map.1");
        // The expected line is built from the stored purchase's own fields.
        assertEquals(COMMAND + "compeEngine_compra com.x.map.1|0|" + map.b + "|" + map.e.a + "|" + map.e.b + "\n", log.read());

        // Owned consumables go to the store, which refuses what is owned already.
        jni.JNI_Compra("com.x.tile.1");
        jni.JNI_Compra("com.x.geoportail.1");
        // Owned tile and geoportail products are handled as consumables: both go to the store and
        // get code 7.
        assertEquals(COMMAND + "compeEngine_responseCompra |7|-1||\n" + COMMAND + "compeEngine_responseCompra |7|-1||\n", log.read());

        // Consumed, it is no longer owned: a second consume fails, a purchase goes to the store.
        jni.JNI_Consume("com.x.tile.1");
        // The first consume succeeds silently; after it, a second consume gives 8 and a purchase
        // goes to the store, giving 1.
        assertEquals("", log.read());
        jni.JNI_Consume("com.x.tile.1");
        jni.JNI_Compra("com.x.tile.1");
        assertEquals(COMMAND + "compeEngine_responseCompra |8|-1||\n" + COMMAND + "compeEngine_responseCompra |1|-1||\n", log.read());
    }

    @Test
    public void theActivityHandsResultsToTheStoreAndReleasesItOnDestroy() throws Exception {
        jni.JNI_InitBilling("products");
        idle();
        RecordingClient client = new RecordingClient(activity, activity.billingManager);
        activity.billingManager.billing = client;
        Intent data = new Intent();
        // onActivityResult is not public, so reflection calls it; request code 4711 and the same
        // Intent must reach the client unchanged.
        Method onActivityResult = TwoNavActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, 4711, Activity.RESULT_OK, data);
        assertEquals(4711, client.requestCode);
        assertSame(data, client.data);
        assertFalse(client.released);
        // Destroying the activity must call c() on the client, which sets released.
        controller.pause().stop().destroy();
        assertTrue(client.released);
    }

    /** The store client, recording what the activity hands it. */
    static class RecordingClient extends com.a.a.a.a.c {
        int requestCode;
        Intent data;
        boolean released;

        RecordingClient(Context context, com.a.a.a.a.e owner) {
            super(context, "key", owner);
        }

        @Override
        public boolean a(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
            return true;
        }

        @Override
        public void c() {
            // Records first, then lets the overridden base method run as well.
            released = true;
            super.c();
        }
    }
}

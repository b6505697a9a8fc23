/*
 * Checks the receivers and key handling around power, storage, launch and resume. setUp builds and
 * resumes an activity, drains the main looper, waits for the worker thread and clears the recorded
 * broadcasts, so each test counts only the broadcasts it causes itself. The helpers for clicking
 * dialogs and filtering broadcasts come from UpdateReceiverTest.
 */
package com.calvitec.twonav.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PowerReceiverTest {

    private ActivityController<TwoNavActivity> controller;
    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Thread) controller.get().workerThread).join(5000);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void powerAndStorageBroadcastsReachTheEngine() {
        EngineLog log = new EngineLog();
        for (String what : new String[] { "powerconnected", "powerdisconnected", "batterylow", "batteryok" }) {
            // Each action is delivered by idling before the next one is sent, so the engine
            // receives the messages in this order.
            app.sendBroadcast(new Intent("com.calvitec.twonav.app.TwoNav." + what));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The media-removed broadcast leads to a storageChanged message with an empty value, which
        // shows as the trailing space before the newline.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/sdcard"))); // StorageReceiver
        shadowOf(Looper.getMainLooper()).idle();
        // The regex drops every log line that is not a PostMessageString call, so other engine
        // calls, such as those from the worker thread, cannot change the compared text.
        assertEquals("PDAUIEnginePostMessageString 1029 compeEngine_powerState connected\n"
                + "PDAUIEnginePostMessageString 1029 compeEngine_powerState disconnected\n"
                + "PDAUIEnginePostMessageString 1029 compeEngine_batteryState low\n"
                + "PDAUIEnginePostMessageString 1029 compeEngine_batteryState ok\n"
                + "PDAUIEnginePostMessageString 1029 compeEngine_storageChanged \n",
                log.read().replaceAll("(?m)^(?!PDAUIEnginePostMessageString).*\n", ""));
    }

    @Test
    public void powerKeyAsksToCloseAndConfirmingStopsServicesAndSystemApp() {
        TwoNavActivity activity = controller.get();
        // The activity consumes the power key, returning true and opening a confirmation dialog.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close TwoNav?", shadowOf(dialog).getMessage().toString());
        UpdateReceiverTest.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Pressing the negative button sends no broadcast.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        UpdateReceiverTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming sends exactly two broadcasts: the services stop first, which must carry
        // FLAG_INCLUDE_STOPPED_PACKAGES as sent checks, then the system-app shutdown.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, UpdateReceiverTest.sent(app, "com.calvitec.twonav.services.stop").size());
        assertEquals("com.calvitec.twonav.sysapp.shutdown", shadowOf(app).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void resumeAsksTheServicesToResume() {
        controller.pause();
        // Pausing alone sends no resume request, and the following resume sends exactly one.
        assertEquals(0, UpdateReceiverTest.sent(app, "com.calvitec.twonav.services.resume").size());
        controller.resume();
        assertEquals(1, UpdateReceiverTest.sent(app, "com.calvitec.twonav.services.resume").size());
    }

    @Test
    public void launchBroadcastStartsTheActivity() {
        // Earlier starts are cleared so that the next recorded start can only come from the launch
        // broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("com.calvitec.twonav.app.TwoNav.start"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, TwoNavActivity.class), started.getComponent());
        // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the
        // recorded intent must carry that flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

/*
 * Checks how update broadcasts from the companion services reach the engine, the dialogs, the
 * static settings and the outgoing broadcasts. setUp resumes an activity, waits for its worker
 * thread and clears the recorded broadcasts before the EngineLog is opened, and tearDown resets
 * updateAtExit. The static helpers here are also used by PowerReceiverTest: a broadcast is sent
 * and delivered, the newest dialog is taken and clicked, and the resulting broadcasts are filtered
 * by action.
 */
package com.calvitec.twonav.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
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
public class UpdateReceiverTest {

    private ActivityController<TwoNavActivity> controller;
    private Application app;
    private EngineLog log;

    @Before
    public void setUp() throws InterruptedException {
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Thread) controller.get().workerThread).join(5000);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        log = new EngineLog();
    }

    @After
    public void tearDown() {
        TwoNavActivity.settings.updateAtExit = false;
        controller.pause().stop().destroy();
    }

    /** Sends the companion services' broadcast with every extra the receiver may read; returns its dialog. */
    static AlertDialog update(Application app, String what) {
        // The same five extras go with every action, so each test shows which of them a given
        // receiver path actually reads.
        Intent intent = new Intent("com.calvitec.twonav.app.TwoNav." + what).putExtra("VersionNumber", 7)
                .putExtra("VersionName", "2.1").putExtra("Url", "http://u/x.img").putExtra("FileSize", 1000)
                .putExtra("File", "/sdcard/x.img");
        app.sendBroadcast(intent);
        // Idling delivers the broadcast on the main thread; without it, the latest dialog would
        // still be one opened earlier, or none.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs whatever the button handler posted, before the test inspects
        // the broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Intent> sent(Application app, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // Every matching broadcast must carry FLAG_INCLUDE_STOPPED_PACKAGES, so a missing
                // flag fails the calling test rather than being skipped.
                assertTrue((intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
                found.add(intent);
            }
        }
        return found;
    }

    /** Calls a private TwoNavJNI callback as the engine would. */
    static Object jni(TwoNavActivity activity, String name, Object... args) throws Exception {
        // Methods are matched by name only and the first match is invoked, so overloads cannot be
        // told apart and argument checking is left to invoke.
        for (Method method : activity.jni.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(activity.jni, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void appUpdateAvailableReachesTheEngineWhichAsksForTheDownload() throws Exception {
        update(app, "appupdateavailable");
        // The engine receives the five extras joined with | in the order number, name, URL, size
        // and file.
        assertTrue(log.read().contains(
                "PDAUIEnginePostMessageString 1029 compeEngine_appUpdateAvailable 7|2.1|http://u/x.img|1000|/sdcard/x.img\n"));

        TwoNavActivity activity = controller.get();
        jni(activity, "JNI_CheckForUpdates");
        assertEquals(1, sent(app, "com.calvitec.twonav.services.checkforupdates").size());

        jni(activity, "JNI_StartDownloadApp", "x.apk", "http://u/x.apk", 7);
        Intent asked = sent(app, "com.calvitec.twonav.services.downloadapp").get(0);
        assertEquals(7, asked.getIntExtra("VersionNumber", 0));
        assertEquals("http://u/x.apk", asked.getStringExtra("VersionName"));
        assertEquals("x.apk", asked.getStringExtra("File"));
    }

    @Test
    public void appUpdateIsKeptForExitAndItsErrorIsShown() {
        AlertDialog notice = update(app, "appupdate");
        assertEquals("TwoNav 2.1", shadowOf(notice).getTitle().toString());
        // The appupdate broadcast keeps the update for exit by splitting File at its last slash,
        // so /sdcard/x.img becomes the path /sdcard and the name x.img.
        assertTrue(TwoNavActivity.settings.updateAtExit);
        assertEquals("/sdcard", TwoNavActivity.settings.updatePath);
        assertEquals("x.img", TwoNavActivity.settings.updateName);
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(update(app, "appupdateerror")).getMessage().toString().contains("could not be downloaded"));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size()); // only the two the test sent
    }

    @Test
    public void romUpdateDialogsAskTheServicesAndTheSystemApp() {
        AlertDialog available = update(app, "romupdateavailable");
        // The title combines a fixed prefix with the VersionName extra.
        assertEquals("System 2.1", shadowOf(available).getTitle().toString());
        click(available, DialogInterface.BUTTON_POSITIVE);
        Intent download = sent(app, "com.calvitec.twonav.services.downloadrom").get(0);
        assertEquals(7, download.getIntExtra("VersionNumber", 0));
        assertEquals("2.1", download.getStringExtra("VersionName"));
        assertEquals("http://u/x.img", download.getStringExtra("File"));

        click(update(app, "romupdate"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the ready ROM update passes the local File extra on to the system app.
        assertEquals("/sdcard/x.img", sent(app, "com.calvitec.twonav.sysapp.updaterom").get(0).getStringExtra("File"));

        int before = shadowOf(app).getBroadcastIntents().size();
        AlertDialog error = update(app, "romupdateerror");
        assertTrue(shadowOf(error).getMessage().toString().contains("could not be downloaded"));
        click(error, DialogInterface.BUTTON_POSITIVE);
        // Dismissing the error dialog adds exactly one broadcast.
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
    }
}

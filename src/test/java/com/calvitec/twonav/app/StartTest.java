/*
 * Starts TwoNavActivity, lets the main-thread and worker-thread work finish, and checks that the
 * activity is resumed. It also checks that the engine log shows a 604 message posted before the
 * engine was run with TwoNavJNI and AndroidInternetInterface.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startResumesAndRunsTheEngineBehindTheLicenceCheck() throws InterruptedException {
        EngineLog log = new EngineLog();
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().workerThread.join(5000);
        String told = log.read();
        assertTrue(controller.get().isResumed());
        // Passing told as the failure message prints the whole engine log whenever a check fails.
        assertTrue(told, told.contains("PDAUIEnginePostMessage 604 "));
        assertTrue(told, told.contains("PDAUIEngineRun TwoNavJNI AndroidInternetInterface"));
        assertTrue(told.indexOf("PDAUIEnginePostMessage 604 ") < told.indexOf("PDAUIEngineRun TwoNavJNI"));
        controller.pause().stop().destroy();
    }
}

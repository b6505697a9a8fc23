/*
 * Starts TwoNavActivity, runs the main-thread work from setup and waits up to five seconds for the
 * worker thread. It then checks that the engine log holds exactly one 604 message, that the two
 * integers in that message add up to 975, and that the second integer lies from 0 to 1999. It also
 * checks that the activity is not left with licenseRestricted set.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void refusedCheckPostsThisPackagesValueSplitByTheJitter() throws InterruptedException {
        EngineLog log = new EngineLog();
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().workerThread.join(5000);
        Matcher message = Pattern.compile("PDAUIEnginePostMessage 604 (-?\\d+) (-?\\d+)\n").matcher(log.read());
        assertTrue(message.find());
        int jitter = Integer.parseInt(message.group(2));
        // For example, a first value of 500 passes only with a jitter of 475.
        assertEquals(975, Integer.parseInt(message.group(1)) + jitter);
        assertTrue(jitter >= 0 && jitter < 2000);
        assertFalse(message.find());
        assertFalse(controller.get().licenseRestricted);
        controller.pause().stop().destroy();
    }
}

/*
 * Checks that an exception escaping a thread makes the process exit with status 1 and logs the
 * throwable under TwoNavBaseActivity's tag with a fixed message.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionEndsTheProcessWithStatusOne() throws InterruptedException {
        // Starts at -1, so the test fails if no exit is attempted.
        final int[] status = { -1 };
        RuntimeException crash = new IllegalStateException("crash");
        Thread thread = new Thread(() -> { throw crash; });
        SecurityManager previous = System.getSecurityManager();
        // Stops handleFatalError's System.exit(1) (the exit throws instead), so the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so the code under test runs and the
            // previous manager can be set back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            thread.start();
            thread.join(5000);
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(1, status[0]);
        // The first log item under that tag must be the fatal-error entry carrying the very
        // exception thrown.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag(TwoNavBaseActivity.class.getName()).get(0);
        assertEquals("Fatal error on TwoNav Application", item.msg);
        assertSame(crash, item.throwable);
    }
}

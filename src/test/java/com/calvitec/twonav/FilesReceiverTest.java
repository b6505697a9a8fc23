/*
 * Checks that the manifest routes plain-text share and view intents to FilesReceiver and that the
 * activity starts and stays up for both, while an image share resolves to no activity. Each intent
 * is resolved through the package manager, then a FilesReceiver is launched with it, checked as
 * resumed and not finishing, and torn down before the next.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilesReceiverTest {

    @Test
    public void sendAndViewIntentsOfPlainTextOpenIt() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a route");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/route.txt"), "text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/route.txt"));
        for (Intent intent : new Intent[] { send, view }) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertEquals(FilesReceiver.class.getName(), info.activityInfo.name);
            ActivityController<FilesReceiver> controller = Robolectric.buildActivity(FilesReceiver.class, intent).setup();
            assertTrue(controller.get().isResumed());
            assertFalse(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png");
        // A PNG share matches no activity, so resolveActivity gives null.
        assertEquals(null, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(image, 0));
    }
}

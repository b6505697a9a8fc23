package com.calvitec.twonav.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part only. Builds TwoNavActivity through its life cycle, lets the main
 * looper run for a few seconds, prints what the engine stand-in was told and saves a screenshot
 * of the window to target/twonav.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Created before the activity is built, so the log holds everything the engine is told
        // from the start.
        EngineLog log = new EngineLog();
        TwoNavActivity activity = Robolectric.buildActivity(TwoNavActivity.class).setup().get();
        // 30 rounds of 100 ms give about 3 s. The real sleep lets the worker thread run, and
        // idleFor moves the main looper's clock on so its delayed messages fire.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("TwoNavActivity resumed; the engine was told:");
        System.out.print(log.read());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/twonav.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/twonav.png");
    }
}

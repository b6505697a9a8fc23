/*
 * Drives the drawing view that TwoNavActivity exposes through its static canvasView and checks
 * what reaches the engine from touches, surface changes and repaints. Each test starts an
 * activity, waits for its worker thread and then marks the engine log, so told and log.read see
 * only the lines that the test's own calls wrote. told strips the posted-message call name and
 * keeps lines by their first number. touch builds multi-finger events, and pixels reads the view's
 * private buffer by reflection.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.Surface;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TouchSurfaceViewTest {

    private ActivityController<TwoNavActivity> controller;
    private TouchSurfaceView view;
    private EngineLog log;

    @Before
    public void start() throws InterruptedException {
        // setup() runs create, start and resume; idling the main looper then runs the work those
        // steps posted.
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Thread) controller.get().workerThread).join(5000);
        view = TwoNavActivity.canvasView;
        // Made last, so the startup's messages fall before the mark and no test reads them.
        log = new EngineLog();
    }

    @After
    public void stop() {
        // The surface test turns the default display to 90 degrees; this puts it back.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        controller.pause().stop().destroy();
    }

    /** The engine messages with these numbers since the last read, without the call's name. */
    private String told(String... messages) {
        // Reading moves the log's mark, so each call uses up every line since the last read,
        // including the lines the filter drops. The first token must equal one of the numbers
        // exactly, so "28" does not match "1028". Lines of other calls, such as PDAUIEnginePaint,
        // keep their name and never match.
        return log.read().lines().map(l -> l.replace("PDAUIEnginePostMessage ", ""))
                .filter(l -> Arrays.asList(messages).contains(l.split(" ")[0]))
                .collect(Collectors.joining(","));
    }

    private int[] pixels() {
        // Read afresh on each call, because a resize can put a new array in the field.
        return ReflectionHelpers.getField(view, "pixels");
    }

    /** One event of the fingers with these ids, at x, y pairs; index is the changed finger's. */
    private void touch(int action, int index, int[] ids, int... xy) {
        // xy holds x and then y for each finger in the order of ids, so it needs twice as many
        // values as there are ids.
        PointerProperties[] props = new PointerProperties[ids.length];
        PointerCoords[] coords = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = ids[i];
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The changed finger's index goes into the action's pointer-index bits, shifted by 8. A
        // true result means the view consumed the event.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (index << 8), ids.length, props,
                coords, 0, 0, 1, 1, 0, 0, 0, 0)));
    }

    @Test
    public void oneFingerDownMoveUpReachesTheEngine() {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 16, 26, 0));
        // The view sends one message per event with that event's own coordinates: the down as 513,
        // the move as 512 and the up as 514.
        assertEquals("513 10 20,512 15 25,514 16 26", told("513", "512", "514"));
    }

    @Test
    public void secondFingerIsSecondaryAndAThirdTakesOverAsPrimary() {
        int[] abc = {0, 1, 2};
        touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 10, 10);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 10, 10, 20, 20);
        touch(MotionEvent.ACTION_POINTER_DOWN, 2, abc, 10, 10, 20, 20, 30, 30);
        touch(MotionEvent.ACTION_MOVE, 0, abc, 11, 11, 21, 21, 31, 31);
        // The fingers leave in the order they came: the indices no longer equal the pointer ids.
        touch(MotionEvent.ACTION_POINTER_UP, 0, abc, 11, 11, 21, 21, 31, 31);
        touch(MotionEvent.ACTION_POINTER_UP, 0, new int[] {1, 2}, 21, 21, 31, 31);
        touch(MotionEvent.ACTION_UP, 0, new int[] {2}, 31, 31);
        // Trace: the first finger is primary (513), and the second finger, id 1, comes as 37380.
        // The third finger takes over with a new 513. In the move, the two older fingers are
        // reported as 37382 and the primary as 512. Ids 0 and 1 then leave as 37381, and the last
        // finger, the primary, leaves as 514.
        assertEquals("513 10 10,37380 20 20,513 30 30,37382 11 11,37382 21 21,512 31 31,"
                + "37381 11 11,37381 21 21,514 31 31", told("513", "512", "514", "37380", "37381", "37382"));
    }

    @Test
    public void surfaceChangesMakeTheBufferAndTellRotationKeyboardAndRefresh() {
        view.surfaceChanged(view.getHolder(), 0, 480, 800);
        // The first surface allocates a buffer of exactly width times height ints.
        assertEquals(480 * 800, pixels().length);
        assertEquals("1028 0 0", told("28", "1026", "1028"));
        // Only the height changes (a keyboard): the smaller surface keeps the buffer.
        view.surfaceChanged(view.getHolder(), 0, 480, 500);
        // When only the height shrinks, 1026 with 1 comes before the refresh, and nothing about
        // rotation is sent.
        assertEquals("1026 1 0,1028 0 0", told("28", "1026", "1028"));
        assertEquals(480 * 800, pixels().length);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // A new width with the rotation at 90 sends 28 with the degrees and replaces the buffer
        // with one of the new size.
        view.surfaceChanged(view.getHolder(), 0, 1000, 480);
        assertEquals("28 90 0,1028 0 0", told("28", "1026", "1028"));
        assertEquals(1000 * 480, pixels().length);
    }

    @Test
    public void repaintLetsTheEnginePaintTheBufferThatIsDrawn() {
        view.surfaceChanged(view.getHolder(), 0, 40, 30);
        // Drops the messages of the resize, so only the paint's lines are checked next.
        log.read();
        assertTrue(controller.get().jni.JNI_RepaintCallBack());
        assertTrue(log.read().contains("PDAUIEnginePaint 40 30"));
        // Index 40*30-1 is the last pixel of the row-major buffer, which is the point (39, 29)
        // read back from the bitmap below.
        assertEquals(0xFF2E7D32, pixels()[40 * 30 - 1]);
        // The fake surface gives no canvas to draw on: onDraw draws the buffer on a bitmap's.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        int drawn = bitmap.getPixel(39, 29);
        // The stand-in's green, within the rounding of the canvas's colour conversion.
        assertEquals(0xFF, Color.alpha(drawn));
        assertEquals(0x2E, Color.red(drawn), 4);
        assertEquals(0x7D, Color.green(drawn), 4);
        assertEquals(0x32, Color.blue(drawn), 4);
    }
}

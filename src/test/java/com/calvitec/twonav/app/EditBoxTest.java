/*
 * Exercises the activity's floating edit box, virtual keyboard and key handling through the
 * TwoNavJNI callbacks, and checks the layout and the engine messages they produce. start waits for
 * the worker thread and then marks the engine log. told returns the lines since the last read that
 * begin with a prefix, and each call uses up everything it read. show places the box and idles the
 * main looper so the callback's posted work is done before the layout parameters are returned.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class EditBoxTest {

    private ActivityController<TwoNavActivity> controller;
    private TwoNavActivity activity;
    private EngineLog log;

    @Before
    public void start() throws InterruptedException {
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.workerThread.join(5000);
        log = new EngineLog();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private String told(String prefix) {
        return log.read().lines().filter(l -> l.startsWith(prefix)).collect(Collectors.joining("\n"));
    }

    private FrameLayout.LayoutParams show(String value, int x, int y, int xs, int ys, int w, int h) {
        activity.jni.JNI_ShowFloatingEditTextCallBack(value, x, y, xs, ys, w, h, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (FrameLayout.LayoutParams) activity.editText.getLayoutParams();
    }

    @Test
    public void floatingEditBoxIsPlacedTypedIntoEnteredAndHidden() {
        // The margins match x and y on the left and top, xs - x = 110 - 10 = 100 on the right and
        // ys - y = 170 - 20 = 150 on the bottom.
        FrameLayout.LayoutParams params = show("Bar", 10, 20, 110, 170, 320, 470);
        assertSame(activity.findViewById(android.R.id.content), activity.editText.getParent());
        assertEquals(View.VISIBLE, activity.editText.getVisibility());
        assertEquals("Bar", activity.editText.getText().toString());
        assertTrue(activity.editText.hasFocus());
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals("10 20 100 150", params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " " + params.bottomMargin);
        // Drops the lines the showing produced.
        log.read();

        activity.editText.append("s");
        // Each edit sends the box's whole new text, not just the typed character.
        assertEquals("PDAUIEnginePostMessageString 1029 compeEngine_modifyTextBoxValue Bars", told("PDAUIEnginePostMessageString"));
        // An inserted newline is removed and the cursor stays at 3. Instead, the engine gets a key
        // down and up of 66, KEYCODE_ENTER.
        activity.editText.getText().insert(3, "\n");
        assertEquals("Bars", activity.editText.getText().toString());
        assertEquals(3, activity.editText.getSelectionStart());
        assertEquals("PDAUIEnginePostMessage 256 66 0\nPDAUIEnginePostMessage 257 66 0", told("PDAUIEnginePostMessage 25"));

        activity.jni.JNI_HideFloatingEditTextCallBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.editText.getVisibility());
    }

    @Test
    public void editBoxLeavesAtLeast64PixelsBelowIt() {
        // The example of the rule's comment: a box as high as the screen leaves 64 pixels below.
        assertEquals(64, show("", 0, 0, 0, 0, 320, 480).bottomMargin);
        // Here ys - y is 50, below the minimum, so the margin is 64. In the next call it is 65 and
        // is kept.
        assertEquals(64, show("", 0, 20, 0, 70, 320, 470).bottomMargin);
        assertEquals(65, show("", 0, 20, 0, 85, 320, 470).bottomMargin);
    }

    @Test
    public void virtualKeyboardIsToldOnceAndTheContentMakesRoomForIt() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View content = TwoNavActivity.canvasView;
        int full = content.getRootView().getHeight();
        activity.jni.JNI_ShowVirtualKeyboardCallBack();
        // The second show sends nothing, so only one 1026 message with 1 is read.
        activity.jni.JNI_ShowVirtualKeyboardCallBack();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("PDAUIEnginePostMessage 1026 1 0", told("PDAUIEnginePostMessage 1026"));

        // The keyboard covers the lower 200 pixels: Robolectric's visible frame is the display's.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(full - 200);
        // A global layout makes the view read the new visible height and shrink the content to it.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full - 200, content.getLayoutParams().height);

        activity.jni.JNI_HideVirtualKeyboardCallBack();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("PDAUIEnginePostMessage 1026 0 0", told("PDAUIEnginePostMessage 1026"));
        display.setHeight(full);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // With the keyboard gone and the display back at full height, the content fills its parent
        // again.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
    }

    @Test
    public void backKeyReachesTheEngine() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back key is sent as a down and up of KEYCODE_BACK, 4, and the activity stays open.
        assertEquals("PDAUIEnginePostMessage 256 4 0\nPDAUIEnginePostMessage 257 4 0", told("PDAUIEnginePostMessage 25"));
        assertFalse(activity.isFinishing());
    }
}

/*
 * Checks that with openGl set the activity puts a GlSurfaceHost first in its content view, that
 * the view's render thread learns of surface creation and size, and that the engine's repaint
 * requests a frame or, for a view not shown yet, shows it. Render threads are read from the
 * private renderThread field and kept in threads, so the finally block can interrupt and join each
 * one, return the frame permit and restore the statics the test changed; the last loop then proves
 * no render thread survived.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/**
 * EGL has no implementation under Robolectric: the test holds the one frame permit, so each render
 * thread waits before its first EGL call, and the joins up to there are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class GlViewTest {

    private final List<RenderThread> threads = new ArrayList<>();

    private RenderThread thread(GlSurfaceHost view) {
        // Each lookup is also recorded for cleanup, so a view looked up twice appears twice in the
        // list.
        threads.add(ReflectionHelpers.getField(view, "renderThread"));
        return threads.get(threads.size() - 1);
    }

    private static boolean flag(RenderThread thread, String name) {
        return ReflectionHelpers.<Boolean>getField(thread, name);
    }

    @Test
    public void openGlBuildsTheGlViewWhoseRenderThreadTakesSurfaceAndFrameRequests() throws Exception {
        // Saved so the finally block can restore the static canvasView after the GL activity.
        TouchSurfaceView canvasView = TwoNavActivity.canvasView;
        // Taken before the activity exists, so no render thread can get a frame permit during the
        // test.
        GlSurfaceHost.frameSemaphore.acquire();
        TwoNavActivity.settings.openGl = true;
        ActivityController<TwoNavActivity> controller = null;
        try {
            controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
            TwoNavActivity activity = controller.get();
            TwoNavJNI jni = activity.jni;
            GlSurfaceHost view = TwoNavActivity.glView;
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertSame(view, content.getChildAt(0));
            assertTrue(jni.JNI_IsOpenGlRequiredCallBack());
            // No EGL context exists yet, as each render thread is held before its first EGL call.
            assertEquals(0, jni.JNI_GetEGLContextCallBack());
            assertNull(GlSurfaceHost.getEglContext());
            RenderThread thread = thread(view);
            assertTrue(thread.isAlive());

            EngineLog log = new EngineLog();
            FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            // Every registered callback is told the surface exists, then the surface becomes 480
            // by 800; the engine is told through message 1028.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 480, 800);
            assertTrue(log.read().contains("PDAUIEnginePostMessage 1028 0 0"));
            assertTrue(flag(thread, "hasSurface") && view.sizeChanged);
            assertEquals(800, (int) ReflectionHelpers.<Integer>getField(thread, "height"));

            // Shown by onCreate: the engine's repaint asks the render thread for a frame.
            ReflectionHelpers.setField(thread, "requestRender", false);
            assertTrue(jni.JNI_RepaintCallBack());
            assertTrue(flag(thread, "requestRender"));

            // A GL view not shown yet is shown by the repaint. The old view's thread ends first, as
            // it would give the permit up on a device; an interrupted waiting thread releases none.
            thread.interrupt();
            thread.join(5000);
            // The interrupted thread returned no permit, so the test still holds the only one.
            assertEquals(0, GlSurfaceHost.frameSemaphore.availablePermits());
            GlSurfaceHost fresh = new GlSurfaceHost(activity);
            TwoNavActivity.glView = fresh;
            assertTrue(fresh.isReadyToShow());
            // The first repaint only schedules showing the fresh view and returns false; after the
            // looper runs, the view is in the content with a frame requested, so the next repaint
            // returns true.
            assertFalse(jni.JNI_RepaintCallBack());
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(fresh, content.getChildAt(0));
            assertTrue(fresh.isReady() && flag(thread(fresh), "requestRender"));
            assertTrue(jni.JNI_RepaintCallBack());
        } finally {
            if (TwoNavActivity.glView != null) {
                thread(TwoNavActivity.glView);
            }
            for (Thread thread : threads) {
                thread.interrupt();
                thread.join(5000);
            }
            // Returns the permit taken at the start, only after every render thread has ended.
            GlSurfaceHost.frameSemaphore.release();
            TwoNavActivity.settings.openGl = false;
            TwoNavActivity.glView = null;
            TwoNavActivity.canvasView = canvasView;
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        // Checked after cleanup, so a failure here means a render thread ignored its interrupt.
        for (Thread thread : threads) {
            assertFalse(thread.isAlive());
        }
    }
}

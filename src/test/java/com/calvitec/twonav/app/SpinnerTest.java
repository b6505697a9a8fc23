/*
 * Checks the sand-clock spinner driven by JNI_ShowHideSandClock. When shown, the spinner is
 * visible, sits as the last child of the content view and is animating, and it carries a SRC_ATOP
 * filter in spinnerTint only while spinnerTinted is set. Hiding it makes it invisible and stops
 * the animation.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpinnerTest {

    @Test
    public void sandClockShowsOnTopTintedAndAnimatedThenHides() {
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        TwoNavActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.prepareEditText(activity.editTextBoxId);
        // The engine sets the tint fields before it asks for the sand clock.
        activity.spinnerTinted = true;
        activity.spinnerTint = 0xFF1565C0;

        activity.jni.JNI_ShowHideSandClock(true, true);
        assertEquals(View.VISIBLE, activity.spinner.getVisibility());
        // As the last child of the content frame, the spinner is drawn above its siblings.
        assertSame(activity.spinner, content.getChildAt(content.getChildCount() - 1));
        assertTrue(activity.spinnerAnimation.isRunning());
        assertEquals(new PorterDuffColorFilter(0xFF1565C0, PorterDuff.Mode.SRC_ATOP), activity.spinner.getColorFilter());

        activity.spinnerTinted = false;
        activity.jni.JNI_ShowHideSandClock(true, false);
        // Showing again with spinnerTinted false removes the filter left by the earlier tinted
        // show.
        assertNull(activity.spinner.getColorFilter());

        activity.jni.JNI_ShowHideSandClock(false, false);
        // Hiding sets the spinner to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.spinner.getVisibility());
        assertFalse(activity.spinnerAnimation.isRunning());
        controller.pause().stop().destroy();
    }
}

/*
 * Shows the engine's modal error through TwoNavJNI and checks the dialog's text. It also checks
 * that cancelling clears the JNI's dialog, message and title, and whether the activity then
 * finishes. showAndCancel builds a fresh activity for each call, so the three runs of the first
 * test share no run mode, modal flag or dialog state.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    /** Shows the engine's error, cancels it and tells whether the activity then finishes. */
    private static boolean showAndCancel(int runMode, boolean modal) {
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        TwoNavActivity activity = controller.get();
        TwoNavJNI jni = activity.jni;
        activity.runMode = runMode;
        jni.modalEnabled = modal;
        assertTrue(jni.JNI_ShowModalErrorMessageCallBack("Map error", "The map cannot be opened"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Map error", shadowOf(dialog).getTitle().toString());
        assertEquals("The map cannot be opened", shadowOf(dialog).getMessage().toString());

        // The cancel is delivered through the main looper, hence the idle before the fields are
        // checked.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(jni.errorDialog);
        assertNull(jni.errorMessage);
        assertNull(jni.errorTitle);
        // Read before the teardown changes the activity's state.
        boolean finishing = activity.isFinishing();
        controller.pause().stop().destroy();
        return finishing;
    }

    @Test
    public void cancellingTheErrorFinishesOnlyInRunModeOneWithModalEnabled() {
        // Only run mode 1 with modal enabled finishes; either condition alone does not.
        assertTrue(showAndCancel(1, true));
        assertFalse(showAndCancel(1, false));
        assertFalse(showAndCancel(0, true));
    }

    @Test
    public void twoErrorsShownTogetherBothClose() {
        ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        TwoNavJNI jni = controller.get().jni;
        // The second error opens while the first is still showing, and cancelling them in reverse
        // order must close both.
        jni.JNI_ShowModalErrorMessageCallBack("GPS", "No fix");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        jni.JNI_ShowModalErrorMessageCallBack("Disk", "Card full");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing() || second.isShowing());
        controller.pause().stop().destroy();
    }
}

/*
 * Cancel listener for the error dialog: it clears the dialog state held by TwoNavJNI and, in one
 * mode, closes the activity.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final TwoNavJNI jni;

    DialogCancelListener(final TwoNavJNI jni)
    {
        this.jni = jni;
    }

    @Override
    public final void onCancel(final DialogInterface di)
    {
        jni.dismissErrorDialog();
        jni.errorMessage = null;
        jni.clearErrorDialog();
        // The activity finishes only when runMode is 1 and modalEnabled is set; otherwise
        // cancelling just clears the error.
        if(jni.activity.runMode == 1) {

            if(jni.modalEnabled)
                jni.activity.finish();
        }

    }
}

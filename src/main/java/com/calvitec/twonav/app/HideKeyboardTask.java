/*
 * Runnable that hides the soft keyboard from whichever render view is active, then records the
 * keyboard as hidden and notifies the UI engine.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTask implements Runnable
{
    final TwoNavJNI jni;

    HideKeyboardTask(final TwoNavJNI twoNavJNI)
    {
        this.jni = twoNavJNI;
    }

    @Override
    public final void run()
    {
        InputMethodManager imm = (InputMethodManager )jni.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

        if (imm!= null)
        {
            // The window token comes from glView when settings.openGl is set and from canvasView
            // otherwise.
            if (TwoNavActivity.settings.openGl)
                imm.hideSoftInputFromWindow(TwoNavActivity.glView.getWindowToken(), 0);
            else
                imm.hideSoftInputFromWindow(TwoNavActivity.canvasView.getWindowToken(), 0);

            // These state changes happen only when an InputMethodManager exists; message 1026 is
            // posted with 0 here and with 1 by ShowKeyboardTask.
            jni.activity.keyboardVisible = false;
            jni.activity.PDAUIEnginePostMessage(1026, 0, 0);
            if (TwoNavActivity.settings.debug) Log.v("twonav", "*****_________________JNI_HideVirtualKeyboardCallBack() HIDE OK" );
        }

    }
}

/*
 * Runnable that shows the soft keyboard when it is not already flagged visible, then marks it
 * visible and notifies the UI engine.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable
{
    final TwoNavJNI jni;

    ShowKeyboardTask(final TwoNavJNI jni)
    {
        this.jni = jni;
    }

    @Override
    public final void run()
    {
        InputMethodManager imm = (InputMethodManager )jni.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

        // Skipping when keyboardVisible is set keeps the toggle below from hiding a keyboard that
        // is already up.
        if (imm!= null && !jni.activity.keyboardVisible)
        {
            if (TwoNavActivity.settings.openGl)
                imm.hideSoftInputFromWindow(TwoNavActivity.glView.getWindowToken(), 0);
            else
                imm.hideSoftInputFromWindow(TwoNavActivity.canvasView.getWindowToken(), 0);

            // Hiding first leaves the input method hidden, so this toggle shows it.
            imm.toggleSoftInput(0,0);
                
            jni.activity.keyboardVisible = true;
            jni.activity.PDAUIEnginePostMessage(1026, 1, 0);

            if(TwoNavActivity.settings.debug) Log.v("twonav", "*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW OK");   
       }

    }
}

/*
 * Runnable that switches the activity's content to the OpenGL view and notifies it, doing nothing
 * while the view reports it is not ready.
 */
package com.calvitec.twonav.app;

final class ShowRendererViewTask implements Runnable
{
    final TwoNavJNI jni;

    ShowRendererViewTask(final TwoNavJNI jni)
    {
        this.jni = jni;
    }

    @Override
    public final void run()
    {
        if(TwoNavActivity.glView.isReadyToShow())
        {
            jni.activity.setContentView(TwoNavActivity.glView);
            TwoNavActivity.glView.onShown();
        }

    }
}

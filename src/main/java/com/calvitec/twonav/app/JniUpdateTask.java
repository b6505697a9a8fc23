package com.calvitec.twonav.app;

final class JniUpdateTask implements Runnable
{
    final TwoNavJNI jni;

    JniUpdateTask(final TwoNavJNI jni)
    {
        this.jni = jni;
    }

    @Override
    public final void run()
    {

        // All the work is delegated to showErrorDialog; the class name does not describe what it
        // does.
        jni.showErrorDialog();

    }

}

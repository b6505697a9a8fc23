/*
 * A Runnable that calls showErrorDialog on the TwoNavJNI it was built with.
 */
package com.calvitec.twonav.app;

final class ShowErrorDialogTask implements Runnable
{
    final TwoNavJNI jni;

    ShowErrorDialogTask(final TwoNavJNI jni)
    {
        this.jni = jni;
    }

    @Override
    public final void run()
    {

        jni.showErrorDialog();

    }

}

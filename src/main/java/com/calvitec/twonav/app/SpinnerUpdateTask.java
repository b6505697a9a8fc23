/*
 * Runnable that applies the activity's spinner flags to the spinner view: tint on or off, then
 * visibility with its animation started or stopped.
 */
package com.calvitec.twonav.app;

import android.view.View;

final class SpinnerUpdateTask implements Runnable
{
    final TwoNavActivity activity;

    SpinnerUpdateTask(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Nothing is touched until spinnerReady is set, so flags changed earlier take effect only
        // on a later run.
        if(activity.spinnerReady)
        {
            if(activity.spinnerTinted)
            {
                activity.spinner.setColorFilter(activity.spinnerTint);

            }
            else
            {
                activity.spinner.setColorFilter(null);
            }

            if(activity.spinnerVisible)
            {
                activity.spinner.setVisibility(View.VISIBLE);
                // bringToFront keeps the visible spinner drawn above its sibling views.
                activity.spinner.bringToFront();

                activity.spinnerAnimation.start();

            }
            else
            {
                activity.spinner.setVisibility(View.INVISIBLE);
                activity.spinnerAnimation.stop();
            }
        }
    }
}

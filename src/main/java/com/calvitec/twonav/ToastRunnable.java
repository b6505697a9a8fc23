/*
 * Shows its message as a short toast with the base activity's application context; ToastHelper
 * posts it to the main thread.
 */
package com.calvitec.twonav;

import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavBaseActivity;

final class ToastRunnable implements Runnable
{
    ToastRunnable(final String s)
    {
        this.message = s;
    }

    @Override
    public final void run()
    {
        Toast.makeText(TwoNavBaseActivity.getInstance().getApplicationContext(),
        			   this.message, 
        			   Toast.LENGTH_SHORT).show();
    }

    final String message;
}

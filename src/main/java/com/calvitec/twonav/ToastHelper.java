package com.calvitec.twonav;

import android.os.Handler;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public final class ToastHelper
{
    /**
     * Shows a short toast from any thread by posting a ToastRunnable to the base activity's main
     * looper.
     */
    public static void showToast(String s)
    {
        new Handler(TwoNavBaseActivity.getInstance().getMainLooper()).post(new ToastRunnable(s));
    }
}

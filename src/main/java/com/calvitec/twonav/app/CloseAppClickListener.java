/*
 * Dialog click listener that shuts the app down by calling closeTwoNav, which broadcasts a
 * services stop request and then a shutdown request.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class CloseAppClickListener implements DialogInterface.OnClickListener
{

    final TwoNavActivity activity;

    CloseAppClickListener(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        activity.closeTwoNav();
    }
}

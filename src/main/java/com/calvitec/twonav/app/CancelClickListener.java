/*
 * Dialog click listener tied to a TwoNavActivity whose onClick performs no action, so choosing
 * this button changes no application state.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{

    final TwoNavActivity activity;

    CancelClickListener(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton)
    {
        /**
         * We do nothing
         */
    }
}

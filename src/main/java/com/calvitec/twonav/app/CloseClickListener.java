/*
 * Dialog click listener bound to a TwoNavActivity whose onClick body is empty, so its button runs
 * no application code.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener
{
    final TwoNavActivity activity;

    CloseClickListener(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
    }

}

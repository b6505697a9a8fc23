/*
 * Dialog click listener that retries a ROM update: it keeps the file given at construction and, on
 * click, passes it to the activity's updateRom broadcast.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener
{
    final TwoNavActivity activity;
    final String file;

    RetryClickListener(final TwoNavActivity activity, final String file)
    {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        activity.updateRom(file);
    }
}

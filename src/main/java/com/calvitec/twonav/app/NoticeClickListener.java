/*
 * Dialog click listener tied to a TwoNavActivity whose onClick does nothing, so acknowledging the
 * notice changes no application state.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class NoticeClickListener implements DialogInterface.OnClickListener
{

    final TwoNavActivity activity;

    NoticeClickListener(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        /**
         * We do nothing
         */
    }

}

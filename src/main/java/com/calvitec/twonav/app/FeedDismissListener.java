/*
 * Dismiss listener that releases the activity's publishLock each time the feed dialog closes,
 * whatever result the completion listener reported.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class FeedDismissListener implements DialogInterface.OnDismissListener {

    final FeedDialogTask task;

    FeedDismissListener(final FeedDialogTask task) 
    {
        this.task = task;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        task.activity.publishLock.release();
    }
}

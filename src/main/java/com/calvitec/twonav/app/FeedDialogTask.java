/*
 * Runnable that builds the Facebook web feed dialog from the activity's session and feed
 * parameters, stores it in activity.feedDialog, attaches completion and dismissal listeners and
 * shows it.
 */
package com.calvitec.twonav.app;

import com.facebook.widget.WebDialog;

final class FeedDialogTask implements Runnable {

    final TwoNavActivity activity;

    FeedDialogTask(final TwoNavActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void run() {

        WebDialog.FeedDialogBuilder feedDialogBuilder
                                = new WebDialog.FeedDialogBuilder(activity, activity.facebookSession, activity.feedParams);

        activity.feedDialog = feedDialogBuilder.setOnCompleteListener(new FeedCompleteListener(this)).build();


        // The dismiss listener releases the activity's publishLock whenever this dialog is
        // dismissed.
        activity.feedDialog.setOnDismissListener(new FeedDismissListener(this));
        activity.feedDialog.show();
    }
}

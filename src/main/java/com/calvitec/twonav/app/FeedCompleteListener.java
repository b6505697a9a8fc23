/*
 * Completion listener for the web feed dialog built by FeedDialogTask; it turns the result bundle
 * or error into one of three toasts on the activity's application context.
 */
package com.calvitec.twonav.app;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

final class FeedCompleteListener implements WebDialog.OnCompleteListener {

    final FeedDialogTask task;

    FeedCompleteListener(final FeedDialogTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete(final Bundle values, final FacebookException error) {

        // With no error, the presence of a post_id in the result bundle decides between published
        // and cancelled.
        if (error == null) {
            // When the story is posted, echo the success.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Toast.makeText(task.activity.getApplicationContext(), "Message published", Toast.LENGTH_SHORT).show();
            } else {
                // No post id: nothing was published
                Toast.makeText(task.activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (error instanceof FacebookOperationCanceledException) {
            // A user cancellation arrives as FacebookOperationCanceledException and is reported
            // like a missing post id; any other exception gets the error toast.
            Toast.makeText(task.activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(task.activity.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();

        }


    }

}

/*
 * Receives the outcome of a native Facebook share dialog and reports it to the user as a short
 * toast, while errors are only logged.
 */
package com.calvitec.twonav.app;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;

final class FacebookCallback implements FacebookDialog.Callback
{
    final TwoNavActivity activity;

    FacebookCallback(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onComplete(final FacebookDialog.PendingCall pendingCall, final Bundle data)
    {
        Log.d("twonav", "Success!");
        boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
        String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);

        // A dialog that did not complete shows the error toast whatever the gesture; a completed
        // one counts as published only when the gesture equals post, ignoring case, and as
        // cancelled otherwise.
        if (!didComplete)
        {
            Toast.makeText(activity.getApplicationContext(), "An error occurred", Toast.LENGTH_SHORT).show();
        }
        else if (completionGesture.equalsIgnoreCase("post"))
        {
            Toast.makeText(activity.getApplicationContext(), "Message published", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onError(final FacebookDialog.PendingCall pendingCall, final Exception error, final Bundle data)
    {
        // The error text goes only to the log under the twonav tag; no toast is shown for this
        // path.
        String message = String.format("Error: %s", error.toString());
        Log.e("twonav", message);
    }

}

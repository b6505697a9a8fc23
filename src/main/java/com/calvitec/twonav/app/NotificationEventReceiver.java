package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvitec.twonav.NotificationState;
import com.calvitec.twonav.TwoNavNotificationEvent;

/**
 * Hands each posted phone notification that NotificationBridge broadcasts to the engine as a
 * popup, as AncsGattCallback does with a paired phone's notification.
 */
final class NotificationEventReceiver extends BroadcastReceiver
{
    final TwoNavActivity activity;

    NotificationEventReceiver(final TwoNavActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // This is null when the broadcast carries no such extra. Such broadcasts are dropped.
        TwoNavNotificationEvent event = intent.getParcelableExtra("TwoNavNotificationEvent");
        // Only POSTED events open a popup. Removed notifications are ignored.
        if (event != null && event.getState() == NotificationState.POSTED)
        {
            // A notification without a title gives its text alone.
            String title = event.getTitle() == null ? "" : event.getTitle() + ": ";
            // Message 1029 takes a name and a value: here the popup command and its text.
            activity.PDAUIEnginePostMessageString(1029, "openModalPopup", title + event.getDescription());
        }
    }
}

/*
 * Handles incoming push intents on the IntentService worker thread. Regular messages go straight
 * to the session when it is connected and open. Otherwise they become a status bar notification
 * that launches TwoNavActivity with the message and payload as extras. Error and deleted-message
 * types are dropped, and the wake lock taken by GcmBroadcastReceiver is released at the end of
 * each intent.
 */
package com.calvitec.twonav;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calvitec.common.CompeApplication;
import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    public final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        // Message type of the received intent
        String messageType = null;
        // Only the receive action gets a message type. Any other action leaves it null, so none of
        // the branches below run for it.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                // a missing message type means a regular message
                messageType = "gcm";
            }
        }

        // An empty bundle skips all handling but still reaches the wake lock release at the end.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular
             * messages are handled.
             **/
            String lid = extras.getString("prdata");
            // A missing payload or message becomes an empty string, so neither the concatenation
            // nor the notification text sees null.
            if (lid == null) lid = "";
            String msg = extras.getString("message");
            if (msg == null) msg = "";

            if ("send_error".equals(messageType)) {
                // send errors are ignored
            } else if ("deleted_messages"
                    .equals(messageType)) {
                // deleted messages are ignored

                // If it's a regular GCM message, do some work.
            } else if ("gcm"
                    .equals(messageType)) {

                // The payload gets "|actv=1" appended before either delivery path, so "abc"
                // becomes "abc|actv=1" and an empty payload becomes "|actv=1".
                lid = lid + "|actv=1";
                // Both flags must be true. restoreSession leaves the session not open, so a
                // restored session still gets a notification instead of direct delivery.
                if (CompeApplication.isConnected() && CompeApplication.isSessionOpen()) {
                    // With a connected, open session but no activity, the message is neither
                    // delivered nor notified.
                    if (CompeApplication.getSession().getActivity() != null) {
                        CompeApplication.getSession().deliverMessage(msg, lid);
                    }
                } else {
                    notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(TwoNavActivity.getNotificationIcon()).
                            setContentTitle(TwoNavActivity.getNotificationTitle()).setContentText(msg).setAutoCancel(true);
                    // here at this state we select the activity to be launched on notification
                    Intent ir = new Intent(this, TwoNavActivity.class);
                    ir.putExtra("AppIntentMsg", msg);
                    ir.putExtra("AppIntentPrData", lid);

                    Notification notification;
                    // From Honeycomb on, the pending intent carries a back stack of
                    // TwoNavActivity's parents. Older releases use a plain activity pending intent
                    // and the legacy Notification constructor.
                    if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        PendingIntent contentIntent;
                        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(TwoNavActivity.class);
                        stackBuilder.addNextIntent(ir);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                        // replaces its extras, so tapping an older notification opens the latest
                        // message.
                        contentIntent = stackBuilder.getPendingIntent(0, (PendingIntent.FLAG_UPDATE_CURRENT));

                        notificationBuilder.setContentIntent(contentIntent);
                        notification = notificationBuilder.getNotification();

                    } else {
                        PendingIntent contentIntent;
                        contentIntent = PendingIntent.getActivity(this, 0,
                                ir, PendingIntent.FLAG_UPDATE_CURRENT);

                        // force building old notifications engine explicitly
                        notification = new Notification(
                                TwoNavActivity.getNotificationIcon(),
                                TwoNavActivity.getNotificationTitle(),
                                System.currentTimeMillis());
                        notification.setLatestEventInfo(this,
                                TwoNavActivity.getNotificationTitle(), msg, contentIntent);
                    }
                    // DEFAULT_ALL adds the default sound, vibration and lights.
                    notification.defaults |= Notification.DEFAULT_ALL;

                    notificationManager = (NotificationManager) this
                            .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    // The fixed id 2 makes each new message replace the previous notification
                    // instead of stacking.
                    notificationManager.notify(2, notification);

                }
            }
        }
        // Release the wake lock held for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}

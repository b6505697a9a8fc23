/*
 * Keeps the app in the foreground with an ongoing, non-clearable notification while a client is
 * bound. onBind builds the notification, posts it under id 1 and calls startForeground with it;
 * onDestroy cancels it and leaves the foreground state.
 */
package com.calvitec.twonav;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calvitec.twonav.app.R;
import com.calvitec.twonav.app.TwoNavActivity;

public class TwoNavService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        CharSequence text = getText(R.string.app_name_trial);
        Notification notification;
        // Only the bar icon differs by release: iconbar3 from Honeycomb on, iconbar2 before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(R.drawable.iconbar3,
                    text,
                    System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.iconbar2,
                    text,
                    System.currentTimeMillis());
        }
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Tapping the notification opens TwoNavActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, TwoNavActivity.class), 0);
        notification.setLatestEventInfo(this, text, text, contentIntent);
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, notification);
        startForeground(1, notification);
        // The binder is null, so clients get no interface, only the foreground side effect.
        return null;
    }


    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("twonav", "---- service starting!!!");
        // A start request only logs. START_NOT_STICKY keeps the system from recreating the service
        // after it is killed.
        return START_NOT_STICKY;
    }
}

/*
 * Notification listener that forwards every posted and removed status bar notification to
 * NotificationBridge as a TwoNavNotificationEvent. onCreate stores the application context, a
 * connected flag and the instance in static fields, which the static helpers read.
 * isListenerEnabled checks the secure settings list for this component, and openListenerSettings
 * opens the system screen through the static activity field.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class TwoNavNotificationListenerService extends NotificationListenerService {
    public static Activity activity;
    private static boolean connected = false;
    private static TwoNavNotificationListenerService instance = null;
    private static Context context;

    /**
     * Builds the event from the ticker and from the title and text extras. A missing ticker or
     * text becomes an empty string, but a missing title stays null.
     */
    private static TwoNavNotificationEvent buildEvent(StatusBarNotification statusBarNotification, NotificationState state) {
        String packageName = statusBarNotification.getPackageName();
        String ticker = statusBarNotification.getNotification().tickerText != null ?
                statusBarNotification.getNotification().tickerText.toString() : "";
        Bundle extras = statusBarNotification.getNotification().extras;
        CharSequence titleText = extras.getCharSequence("android.title");
        String title = titleText != null ? titleText.toString() : null;
        CharSequence text = extras.getCharSequence("android.text");
        String description = text != null ? text.toString() : "";
        return new TwoNavNotificationEvent(state, packageName, ticker, title, description);
    } //buildEvent

    public static boolean isListenerEnabled() {
        boolean isEnabled = false;

        // Before onCreate has run, context is null, so the method returns false without reading
        // settings.
        if (connected) {

            final ComponentName compName = new ComponentName(context, TwoNavNotificationListenerService.class);

            final String enabledListeners = Settings.Secure.getString(
                    context.getContentResolver(),
                    "enabled_notification_listeners");

            // A plain substring test for the flattened component name, package/full class name,
            // inside the stored list.
            if (enabledListeners != null && enabledListeners.contains(compName.flattenToString())) {
                isEnabled = true;
            }

        }

        return isEnabled;
    }//isListenerEnabled

    public static void openListenerSettings() {
        final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Uses the settings action string directly and needs activity to be set.
        activity.startActivity(intent);
    }//openListenerSettings

    public static TwoNavNotificationListenerService getInstance() {
        return instance;
    }//getInstance

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("twonav", "KMT TwoNavNotificationListenerService onBind");

        return super.onBind(intent);
    }//onBind

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // connected is set here only, and onDestroy leaves it as it is.
        connected = true;
        instance = this;
        Log.d("twonav", "KMT TwoNavNotificationListenerService onCreate");
    }//onCreate

    @Override
    public void onDestroy() {
        Log.d("twonav", "KMT TwoNavNotificationListenerService onDestroy");
        super.onDestroy();
    }//onDestroy

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

        // Each posted notification is forwarded without filtering by package.
        NotificationBridge.postEvent(buildEvent(statusBarNotification, NotificationState.POSTED));

        Log.e("RWB NOTIF", "Client Notification Received");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

        // Removals go through the same buildEvent with REMOVED as the state.
        NotificationBridge.postEvent(buildEvent(statusBarNotification, NotificationState.REMOVED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("twonav", "KMT TwoNavNotificationListenerService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }//onStartCommand
}//TwoNavNotificationListenerService

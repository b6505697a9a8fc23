/*
 * Routes notification work to one of two services, chosen by the SDK level taken from the
 * activity. The notification listener is used from JELLY_BEAN_MR2 (API 18) on, and the
 * accessibility service before that. setActivity must run first; until then sdkVersion is -1, so
 * every call takes the accessibility path.
 */
package com.calvitec.twonav;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public final class NotificationBridge {
    /**
     * -1 until setActivity copies the activity's level.
     */
    private static int sdkVersion = -1;
    
    public static void postEvent(TwoNavNotificationEvent twonavnotificationevent)
    {
        Intent intent = new Intent("TN_NOTIFICATIONS_EVENTS");
        intent.setAction("TN_NOTIFICATIONS_EVENTS");
        // The event travels as a parcelable extra under this key and is broadcast from the chosen
        // service's instance.
        intent.putExtra("TwoNavNotificationEvent", twonavnotificationevent);
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            TwoNavNotificationListenerService.getInstance().sendBroadcast(intent);
        else
            TwoNavNotificationAccessibilityService.getInstance().sendBroadcast(intent);
    }

    /**
     * Stores the level and gives the activity only to the service that will be used.
     */
    public static void setActivity(TwoNavActivity twonavactivity)
    {
        sdkVersion = twonavactivity.sdkVersion;
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            Log.w("twonav", "PGJ Notifications will use NotificationsListener");
            TwoNavNotificationListenerService.activity = twonavactivity;
        } else
        {
            Log.w("twonav", "PGJ Notifications will use AccessibilityService");
            TwoNavNotificationAccessibilityService.activity = twonavactivity;
        }
    }

    public static boolean isServiceConnected()
    {
    	return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? TwoNavNotificationListenerService.isListenerEnabled() : TwoNavNotificationAccessibilityService.isAccessibilityEnabled();
    }

    public static void connectService()
    {
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            TwoNavNotificationListenerService.openListenerSettings();
        else
            TwoNavNotificationAccessibilityService.openAccessibilitySettings();
    }
}

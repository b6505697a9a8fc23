/*
 * Accessibility service that turns notification state changes into TwoNavNotificationEvent objects
 * for NotificationBridge. Static helpers let an activity check whether this service is switched on
 * in secure settings and open the accessibility settings screen; both use the static activity
 * field, which must be set beforehand. onServiceConnected records the running instance and narrows
 * the events received to notification changes.
 */
package com.calvitec.twonav;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.calvitec.twonav.app.TwoNavActivity;

public class TwoNavNotificationAccessibilityService extends AccessibilityService {
    /**
     * Set from outside. openAccessibilitySettings needs it non-null, and isAccessibilityEnabled
     * returns false while it is null.
     */
    public static TwoNavActivity activity = null;
    /**
     * Set in onServiceConnected and returned by getInstance; it stays null until the system
     * connects the service.
     */
    private static TwoNavNotificationAccessibilityService instance = null;

    public static void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Request code 0; any result goes to the activity's onActivityResult.
        activity.startActivityForResult(intent, 0);

    }//openAccessibilitySettings

    public static boolean isAccessibilityEnabled() {
        if (activity == null)
            return false;
        // Stays 0 when the ACCESSIBILITY_ENABLED setting is missing, which is then treated as
        // disabled.
        int accessibilityEnabled = 0;
        // The entry to look for is the package name, a slash and the full class name, such as
        // com.example.app/com.calvitec.twonav.TwoNavNotificationAccessibilityService for package
        // com.example.app.
        final String service = activity.getPackageName() + "/com.calvitec.twonav.TwoNavNotificationAccessibilityService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    activity.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("twonav", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("twonav", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.d("twonav", "***ACCESSIBILIY IS ENABLED***: ");

            String settingValue = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("twonav", "Setting: " + settingValue);
            if (settingValue != null) {
                // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names.
                // Each entry is compared case-insensitively, and the first match returns true.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d("twonav", "Setting: " + accessibilityService);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.d("twonav", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }

            Log.d("twonav", "***END***");
        } else {
            Log.d("twonav", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }//isAccessibilityEnabled

    public static TwoNavNotificationAccessibilityService getInstance() {
        return instance;
    }//getInstance

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only status bar notification changes that carry a text are forwarded.
        if (event.getClassName().toString().contains("android.app.Notification")
                && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && !event.getText().isEmpty()) {
            String packageName = event.getPackageName().toString();
            // Uses just the first text item; ticker and description are always empty on this path.
            String message = event.getText().get(0).toString();
            String ticker = "";
            String description = "";
            // Every event is reported as POSTED, so removals are not seen here. The message fills
            // the slot where the listener service puts the notification title.
            TwoNavNotificationEvent notifEvent = new TwoNavNotificationEvent(
                    NotificationState.POSTED,
                    packageName,
                    ticker,
                    message,
                    description);


            // NotificationBridge receives the same event type that the listener service posts.
            NotificationBridge.postEvent(notifEvent);
        }

    }//onAccessibilityEvent

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("twonav", "KMT TwoNavNotificationAccessibilityService onCreate");
    }//onCreate

    @Override
    public void onDestroy() {
        Log.d("twonav", "KMT TwoNavNotificationAccessibilityService onDestroy");
        super.onDestroy();
    }//onDestroy

    @Override
    public void onInterrupt() {
        Log.e("twonav", "KMT onInterrupt");
    }//onInterrupt

    @Override
    protected void onServiceConnected() {
        Log.d("twonav", "KMT TwoNavNotificationAccessibilityService onServiceConnected");

        instance = this;

        // Define which evets should be handled
        // We are only interested in Notifications
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // setServiceInfo below replaces the current configuration. It accepts only
        // TYPE_NOTIFICATION_STATE_CHANGED events, declares all feedback types, and delivers at
        // most one event of a type per 100 ms.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

        // All feedback types
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;

        // Timeout to handle events
        info.notificationTimeout = 100;

        // Set the allowed info
        this.setServiceInfo(info);
    }//onServiceConnected

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("twonav", "KMT TwoNavNotificationAccessibilityService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }//onStartCommand
}//TwoNavNotificationAccessibilityService

/*
 * Tests how phone notifications reach the engine and other listeners. They arrive through the
 * notification listener service, or through the accessibility service when the activity reports an
 * SDK below 18. Each posted notification is checked twice: as an engine popup message in
 * EngineLog, and as the TwoNavNotificationEvent in the newest broadcast. The tests also cover the
 * running check and the permission request, both reached by reflection, and a parcel round trip of
 * the event. setUp resets static state the services keep, since it can carry over from an earlier
 * test.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import com.calvitec.twonav.app.EngineLog;
import com.calvitec.twonav.app.TwoNavActivity;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneNotificationTest {

    private ActivityController<TwoNavActivity> controller;
    private TwoNavActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the listener service's static connected flag by reflection, so the running check
        // starts false.
        Field connected = TwoNavNotificationListenerService.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, false);
        // Clears the accessibility service's static link to an activity.
        TwoNavNotificationAccessibilityService.activity = null;
        controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
        activity = controller.get();
        // Runs posted startup work, then waits up to five seconds for the worker thread started
        // during setup.
        shadowOf(Looper.getMainLooper()).idle();
        ((Thread) activity.workerThread).join(5000);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Calls a no-argument method of the JNI object by name, even when it is not public. A boolean
     * result comes back boxed, which is why tests compare it with true or false as objects.
     */
    private Object jni(String name) throws Exception {
        Method method = activity.jni.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(activity.jni);
    }

    /**
     * Takes the newest broadcast the application sent, checks its action and returns the event in
     * its extra. With no broadcast at all, the list index fails.
     */
    private TwoNavNotificationEvent lastEvent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("TN_NOTIFICATIONS_EVENTS", intent.getAction());
        return intent.getParcelableExtra("TwoNavNotificationEvent");
    }

    @Test
    public void listenerNotificationsReachTheEngine() {
        TwoNavNotificationListenerService service = Robolectric.setupService(TwoNavNotificationListenerService.class);
        Notification notification = new Notification.Builder(app).setContentTitle("Anna").setContentText("See you")
                .setTicker("Hi").build();
        StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
        EngineLog log = new EngineLog();
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        // Title and text are joined with a colon and a space. The ticker is not in the popup but
        // travels in the broadcast event.
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 openModalPopup Anna: See you\n"));
        assertEquals("com.chat Hi", lastEvent().getPackageName() + " " + lastEvent().getTicker());

        // Removal still broadcasts an event, now in the REMOVED state.
        service.onNotificationRemoved(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationState.REMOVED, lastEvent().getState());
        assertFalse(log.read().contains("openModalPopup")); // the engine hears only posted ones

        notification = new Notification.Builder(app).setContentText("Battery at 15%").build();
        service.onNotificationPosted(new StatusBarNotification("com.sys", "com.sys", 2, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a title, the popup carries the text alone.
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 openModalPopup Battery at 15%\n"));

        // A styled title is read as text too.
        notification = new Notification.Builder(app).setContentTitle(new SpannableString("Bob")).setContentText("Late").build();
        service.onNotificationPosted(new StatusBarNotification("com.chat", "com.chat", 3, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 openModalPopup Bob: Late\n"));
    }

    @Test
    public void accessibilityRouteBelowSdk18() throws Exception {
        // SDK 17 selects the accessibility route for both the running check and the permission
        // request.
        activity.sdkVersion = 17;
        NotificationBridge.setActivity(activity);
        assertEquals(false, jni("JNI_IsNotificationListenerRunning"));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled services setting is a colon-separated list with the app's service second, so
        // the check has to look past the first entry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.C:"
                + new ComponentName(app, TwoNavNotificationAccessibilityService.class).flattenToString());
        // Once accessibility is on and the service is listed, the check reports true.
        assertEquals(true, jni("JNI_IsNotificationListenerRunning"));
        jni("JNI_NotificationAskUserPermission");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        TwoNavNotificationAccessibilityService service = Robolectric.setupService(TwoNavNotificationAccessibilityService.class);
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setClassName("android.app.Notification");
        event.setPackageName("com.chat");
        event.getText().add("Anna: See you");
        EngineLog log = new EngineLog();
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        // The event's single text item, "Anna: See you", is followed by ": " in the popup message.
        assertTrue(log.read().contains("PDAUIEnginePostMessageString 1029 openModalPopup Anna: See you: \n"));
        assertEquals("com.chat", lastEvent().getPackageName());

        // A change with no text is not forwarded.
        event.getText().clear();
        int sent = shadowOf(app).getBroadcastIntents().size();
        service.onAccessibilityEvent(event);
        // The broadcast count stays the same, so an event without text sends nothing.
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void listenerEnabledCheckAndPermissionRequest() throws Exception {
        String component = new ComponentName(app, TwoNavNotificationListenerService.class).flattenToString();
        // Marks the listener service as enabled in the secure settings, the way the system lists
        // enabled notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", component);
        assertEquals(false, jni("JNI_IsNotificationListenerRunning")); // the service has not been created
        Robolectric.setupService(TwoNavNotificationListenerService.class);
        // The enabled setting together with a created service makes the check report true.
        assertEquals(true, jni("JNI_IsNotificationListenerRunning"));
        jni("JNI_NotificationAskUserPermission");
        // On this route the request opens the notification listener settings screen, named by its
        // action string.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eventSurvivesItsParcel() {
        Parcel parcel = Parcel.obtain();
        new TwoNavNotificationEvent(NotificationState.REMOVED, "com.chat", "tick", null, "text").writeToParcel(parcel, 0);
        // The read position goes back to the start before the event is rebuilt from the same
        // parcel.
        parcel.setDataPosition(0);
        TwoNavNotificationEvent event = (TwoNavNotificationEvent) TwoNavNotificationEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The null title comes back as null, and every other field keeps its value.
        assertEquals("REMOVED com.chat tick null text", event.getState() + " " + event.getPackageName() + " "
                + event.getTicker() + " " + event.getTitle() + " " + event.getDescription());
    }
}

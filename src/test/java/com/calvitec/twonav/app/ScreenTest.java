/*
 * Drives the screen callbacks of the activity's TwoNavJNI object and checks what they leave in the
 * system settings, the requested orientation, the canvas view's keep-screen-on flag and the
 * notification manager. Each test gets a fresh activity from the field initialisers. finish tears
 * that activity down, waits for its worker thread and resets the static screenTimeout setting so
 * the value cannot carry into the next test.
 */
package com.calvitec.twonav.app;

import static android.content.pm.ActivityInfo.*;
import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();

	@After
	public void finish() throws InterruptedException {
		controller.pause().stop().destroy();
		activity.workerThread.join(5000);
		TwoNavActivity.settings.screenTimeout = 0;
	}

	Object call(String name, Object... args) throws Exception {
		// A call with any arguments looks up a method that takes one int, so this helper reaches
		// only private callbacks with no parameter or a single int parameter.
		Method m = TwoNavJNI.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] {int.class});
		m.setAccessible(true);
		return m.invoke(activity.jni, args);
	}

	@Test
	public void brightnessPercentRoundTripsThroughTheSystemScaleClamped() throws Exception {
		assertEquals(-1, call("JNI_GetBrightness"));
		assertEquals(true, call("JNI_SetBrightness", 50));
		// A brightness of 50 percent is stored as 127, which is half of the system's 0 to 255
		// range, rounded down.
		assertEquals(127, getInt(activity.getContentResolver(), SCREEN_BRIGHTNESS));
		for (int percent = -10; percent <= 140; percent++) {
			call("JNI_SetBrightness", percent);
			// Each percent must read back exactly. Values outside 0 to 100 are clamped, so -10
			// reads back as 0 and 140 reads back as 100.
			assertEquals(Math.max(0, Math.min(100, percent)), call("JNI_GetBrightness"));
		}
		for (int mode : new int[] {1, 7, 0}) {
			activity.jni.JNI_SetAutoBrightness(mode);
			// Mode 7 reads back as 1, while modes 1 and 0 read back unchanged.
			assertEquals(mode == 7 ? 1 : mode, call("JNI_GetAutoBrightness"));
		}
	}

	@Test
	public void rotationAutoRotateAndScreenTimeout() throws Exception {
		int[] modes = {0, 1, 2, 4, 3};
		int[] expected = {SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_LANDSCAPE};
		for (int i = 0; i < modes.length; i++) {
			assertTrue(activity.jni.JNI_ScreenRotation(modes[i]));
			// Modes 3 and 4 both give landscape, while mode 1 gives reverse landscape.
			assertEquals(expected[i], activity.getRequestedOrientation());
		}
		assertTrue(activity.jni.JNI_AutoRotate_Screen(true));
		assertEquals(SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		activity.jni.JNI_AutoRotate_Screen(false);
		assertEquals(SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

		activity.jni.JNI_SetScreenTimeToOffCallBack(0);
		assertTrue(TwoNavActivity.canvasView.getKeepScreenOn());
		activity.jni.JNI_SetScreenTimeToOffCallBack(45);
		// A timeout of 0 keeps the screen on. A timeout of 45 clears that flag and writes 45
		// seconds, as 45000 ms, to the system screen-off timeout.
		assertFalse(TwoNavActivity.canvasView.getKeepScreenOn());
		assertEquals(45000, getInt(activity.getContentResolver(), SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void ledIsNotificationThreeAndIsReappliedASecondAfterAPause() {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		activity.jni.JNI_Set_LedStatus(0, -1, 300, 2000);
		Notification led = shadowOf(manager).getNotification(3);
		assertEquals(0xffff0000, led.ledARGB);
		assertEquals(300, led.ledOnMS);
		assertEquals(2000, led.ledOffMS);
		activity.jni.JNI_Set_LedStatus(4, 1, 0, 0);
		// The notification is cancelled by hand here, so the one read after the one-second idle
		// can only be the copy that the pause re-applies with the last colour and timing.
		manager.cancel(3);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		led = shadowOf(manager).getNotification(3);
		assertEquals(0xff0000ff, led.ledARGB);
		assertEquals(1, led.ledOnMS);
		controller.resume();
		activity.jni.JNI_Set_LedStatus(1, 0, 250, 4500);
		assertNull(shadowOf(manager).getNotification(3));
	}
}

/*
 * Checks that the share, mail, open-URL, vibrate, wake and language callbacks of TwoNavJNI become
 * the matching Android intents or system-service state. Each test builds its own activity. finish
 * destroys it unless the test already did, waits for the worker thread and restores the default
 * Locale saved when the test object was built.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();
	TwoNavJNI jni = activity.jni;
	Locale locale = Locale.getDefault();

	@After
	public void finish() throws InterruptedException {
		// Destroying is skipped when the test has already destroyed the activity, which
		// vibrateWakeAndLanguageReachTheSystem does.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
		activity.workerThread.join(5000);
		Locale.setDefault(locale);
	}

	Intent started() {
		// Each call takes and removes the next recorded activity start, so successive calls walk
		// through the starts in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	Intent chosen(String title) {
		// Share and mail go through a chooser: the outer intent carries the title, and the
		// ACTION_SEND intent is wrapped inside it as EXTRA_INTENT.
		Intent chooser = started();
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareMailAndOpenUrlStartTheirIntents() {
		jni.JNI_ShareFileCallBack("/sdcard/TwoNav/track.gpx", "Share track");
		Intent send = chosen("Share track");
		assertEquals("application/octet-stream", send.getType());
		// The plain file path is sent as a file: URI.
		assertEquals(Uri.parse("file:///sdcard/TwoNav/track.gpx"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		assertTrue(jni.JNI_SendMail("me@example.com", "Track", "", "/sdcard/t.gpx"));
		Intent mail = chosen("Send mail...");
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Track", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// An empty body leaves EXTRA_TEXT out entirely rather than sending an empty string.
		assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/t.gpx"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		jni.JNI_OpenUrlCallBack("file:///sdcard/TwoNav/clip.mp4");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals(Uri.parse("file:///sdcard/TwoNav/clip.mp4"), view.getData());
		jni.JNI_OpenUrlCallBack("https://www.twonav.com/");
		view = started();
		assertNull(view.getType());
		assertEquals(Uri.parse("https://www.twonav.com/"), view.getData());
		jni.JNI_OpenUrlCallBack("maps/route.html");
		assertEquals(Uri.parse("maps/route.html"), started().getData());

		// With checkActivities on, starting an intent that no activity resolves fails, so
		// JNI_SendMail must report false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(jni.JNI_SendMail("me@example.com", "Track", "Hi", ""));
	}

	@Test
	public void vibrateWakeAndLanguageReachTheSystem() {
		jni.JNI_Vibrate(300);
		assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		jni.JNI_WakeNUnlock();
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(wake).getTimesHeld());
		assertFalse(wake.isHeld()); // the screen is left to its timeout
		assertTrue(jni.JNI_ChangeLanguage("es"));
		assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());

		// The keyguard stays off, however often the device is woken, until the activity is destroyed.
		KeyguardManager.KeyguardLock keyguard = jni.keyguardLock;
		// A second wake reuses the same keyguard lock object instead of creating another one.
		jni.JNI_WakeNUnlock();
		assertSame(keyguard, jni.keyguardLock);
		assertFalse(shadowOf(keyguard).isEnabled());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(keyguard).isEnabled());
	}
}

/*
 * Covers how TwoNavService is started, runs in the foreground and is stopped with the activity.
 * One test takes the service that the activity starts and binds, creates it by hand from the
 * recorded intent, and checks that it returns START_NOT_STICKY, shows ongoing notification 1 in
 * the foreground and removes that notification on destroy. The other test arranges an update at
 * exit, triggers shutdown and checks that the activity finishes, stops the service and sends two
 * broadcasts on destroy.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.calvitec.twonav.TwoNavService;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();

	@After
	public void finish() throws InterruptedException {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		activity.workerThread.join(5000);
		// updateAtExit lives in the static settings, so it is cleared after each test to keep it
		// from reaching the next one.
		TwoNavActivity.settings.updateAtExit = false;
	}

	@Test
	public void serviceBoundByTheActivityShowsOngoingNotificationOneInTheForeground() {
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(TwoNavService.class.getName(), started.getComponent().getClassName());
		// The activity itself serves as the ServiceConnection for the bind.
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().contains(activity));
		// Robolectric only records a started service, so the test creates it from the recorded
		// intent and calls onStartCommand and bind itself.
		ServiceController<TwoNavService> service = Robolectric.buildService(TwoNavService.class, started).create();
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(started, 0, 1));
		service.bind();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		int flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertEquals(flags, shadowOf(manager).getNotification(1).flags & flags);
		assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
		service.destroy();
		assertNull(shadowOf(manager).getNotification(1));
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void shutdownFinishesAndStopsTheServiceAndTheExitAsksForTheUpdate() throws Exception {
		Method launch = TwoNavJNI.class.getDeclaredMethod("JNI_LaunchUpdaterAtExit", String.class, String.class);
		launch.setAccessible(true);
		launch.invoke(activity.jni, "/sdcard/TwoNav/update", "TwoNav.apk");
		activity.jni.JNI_ShutdownCallBack();
		assertTrue(activity.isShuttingDown);
		assertNull(activity.timer);
		assertTrue(activity.isFinishing());
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(TwoNavService.class.getName(), stopped.getComponent().getClassName());
		controller.pause().stop().destroy();
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The stop broadcast is second to last and the update request is last. The update's File
		// extra joins the directory and the name passed to JNI_LaunchUpdaterAtExit with a slash.
		assertEquals("com.calvitec.twonav.services.stop", sent.get(sent.size() - 2).getAction());
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.calvitec.twonav.sysapp.updateapp", update.getAction());
		assertEquals("/sdcard/TwoNav/update/TwoNav.apk", update.getStringExtra("File"));

		// Started again in the same process: Bluetooth is the new activity's.
		ActivityController<TwoNavActivity> again = Robolectric.buildActivity(TwoNavActivity.class).setup();
		// The sensor manager of the second activity points to that new activity, not to the
		// destroyed first one.
		assertSame(again.get(), again.get().sensorManager.getActivity());
		again.pause().stop().destroy();
		again.get().workerThread.join(5000);
	}
}

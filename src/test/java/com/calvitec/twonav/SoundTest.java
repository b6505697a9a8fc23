package com.calvitec.twonav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import com.calvitec.twonav.app.TwoNavActivity;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();

	@After
	public void finish() throws InterruptedException {
		activity.mediaHelper.thread.interrupt();
		activity.mediaHelper.thread.join(5000);
		controller.pause().stop().destroy();
		Thread worker = activity.workerThread;
		worker.join(5000);
		DataSource.reset();
	}

	@Test
	public void assetsPathPlaysThePackagedOggThroughTheQueue() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor beep = activity.getAssets().openFd("beep.ogg");

		assertTrue(activity.jni.JNI_PlayMediaCallBack("/sdcard/TwoNav/assets/beep.wav", 150));
		for (int i = 0; i < 500 && (players.isEmpty() || !players.get(0).isReallyPlaying()); i++) {
			Thread.sleep(10);
		}
		ShadowMediaPlayer played = players.get(0);
		assertTrue(played.isReallyPlaying());
		assertEquals(DataSource.toDataSource(beep.getFileDescriptor(), beep.getStartOffset(), 0), played.getDataSource());
		assertEquals(1.0f, played.getLeftVolume(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
	}

	@Test
	public void queueClampsVolumeSkipsSilenceAndDropsARepeatedHead() throws InterruptedException {
		AudioQueuePlayer player = new AudioQueuePlayer(activity.getAssets(), activity.audioManager, TwoNavActivity.settings);
		player.thread.interrupt();
		player.thread.join(5000);
		assertTrue(player.enqueue("a.wav", 0));
		assertTrue(player.queue.isEmpty());
		player.enqueue("a.wav", 150);
		player.enqueue("a.wav", 20);
		player.enqueue("b.wav", -5);
		player.enqueue("b.wav", 30);
		assertEquals(2, player.queue.size());
		QueuedSound head = (QueuedSound) player.queue.poll();
		assertEquals("a.wav 100", head.path + " " + head.volume);
		assertEquals(30, ((QueuedSound) player.queue.poll()).volume);
	}

	@Test
	public void multimediaVolumeIsSetAndReadBack() {
		activity.jni.JNI_SetMultimediaVolumeCallBack(7);
		assertEquals(7, activity.jni.JNI_GetMultimediaVolumeCallBack());
	}
}

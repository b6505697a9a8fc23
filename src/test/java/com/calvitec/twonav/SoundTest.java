/*
 * Tests sound playback started by the engine's play call, which hands paths to the activity's
 * media thread, and tests the rules of the AudioQueuePlayer queue. Robolectric's media player
 * shadow gives each sound a 100 ms length and no preparation delay. Data sources from file
 * descriptors are named by their offset so they can be compared. Teardown stops the media thread
 * and the worker so neither outlives the test.
 */
package com.calvitec.twonav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import com.calvitec.twonav.app.TwoNavActivity;
import java.io.*;
import java.nio.file.*;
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

	/**
	 * Built in a field initializer, so each test gets a fresh activity, because JUnit makes a new
	 * instance per test.
	 */
	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();

	@After
	public void finish() throws InterruptedException {
		// The media thread is stopped before the activity is destroyed.
		activity.mediaHelper.thread.interrupt();
		activity.mediaHelper.thread.join(5000);
		controller.pause().stop().destroy();
		Thread worker = activity.workerThread;
		worker.join(5000);
		// Clears the static descriptor transform that play sets.
		DataSource.reset();
	}

	/**
	 * Copy-on-write, because players may be added from another thread while the test polls the
	 * list.
	 */
	List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	/** Plays the path at the volume through the engine's call; the player once it plays. */
	ShadowMediaPlayer play(String path, int volume) throws InterruptedException {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd at " + offset);
		assertTrue(activity.jni.JNI_PlayMediaCallBack(path, volume));
		// Polls every 10 ms, for up to about five seconds, until the first created player is
		// playing.
		for (int i = 0; i < 500 && (players.isEmpty() || !players.get(0).isReallyPlaying()); i++) {
			Thread.sleep(10);
		}
		ShadowMediaPlayer played = players.get(0);
		assertTrue(played.isReallyPlaying());
		return played;
	}

	/** How many of this process's descriptors are open on the file. */
	static long opened(String path) throws IOException {
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			long count = 0;
			for (Path fd : fds) {
				try {
					// Counts links that resolve to exactly the path. A descriptor closed while the
					// list is walked throws and is skipped.
					count += Files.readSymbolicLink(fd).toString().equals(path) ? 1 : 0;
				} catch (IOException closed) {
				}
			}
			return count;
		}
	}

	@Test
	public void assetsPathPlaysThePackagedOggThroughTheQueue() throws Exception {
		AssetFileDescriptor beep = activity.getAssets().openFd("beep.ogg");
		// A path under /sdcard/TwoNav/assets with a .wav name plays the packaged beep.ogg asset
		// from its start offset.
		ShadowMediaPlayer played = play("/sdcard/TwoNav/assets/beep.wav", 150);
		assertEquals(DataSource.toDataSource(beep.getFileDescriptor(), beep.getStartOffset(), 0), played.getDataSource());
		// Volume 150 is capped at full player volume, 1.0.
		assertEquals(1.0f, played.getLeftVolume(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Once the 100 ms the media lasts have passed, the player ends up in the END state.
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
	}

	@Test
	public void filePathPlaysAtItsVolumeOnTheStreamStepsAndIsClosed() throws Exception {
		File sound = new File(activity.getCacheDir(), "turn.ogg");
		Files.write(sound.toPath(), new byte[] {1, 2, 3});
		ShadowMediaPlayer played = play(sound.getPath(), 50);
		// Volume 50 gives player volume 0.5 and sets the music stream to half its maximum, in
		// whole steps.
		assertEquals(0.5f, played.getLeftVolume(), 0);
		AudioManager audio = activity.audioManager;
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// No descriptor is left open on the file once playback has started.
		assertEquals(0, opened(sound.getPath()));
	}

	@Test
	public void queueClampsVolumeSkipsSilenceAndDropsARepeatedHead() throws InterruptedException {
		AudioQueuePlayer player = new AudioQueuePlayer(activity.getAssets(), activity.audioManager, TwoNavActivity.settings);
		// Stops the queue's own thread, so nothing is taken from the queue while the test inspects
		// it.
		player.thread.interrupt();
		player.thread.join(5000);
		// Volume 0 is accepted but not queued.
		assertTrue(player.enqueue("a.wav", 0));
		assertTrue(player.queue.isEmpty());
		player.enqueue("a.wav", 150);
		player.enqueue("a.wav", 20);
		player.enqueue("b.wav", -5);
		player.enqueue("b.wav", 30);
		// Of a at 150, a at 20, b at -5 and b at 30, two are queued. a at 20 repeats the head's
		// path and is dropped, and b at -5 is not queued.
		assertEquals(2, player.queue.size());
		QueuedSound head = (QueuedSound) player.queue.poll();
		// The head's volume of 150 was capped to 100.
		assertEquals("a.wav 100", head.path + " " + head.volume);
		assertEquals(30, ((QueuedSound) player.queue.poll()).volume);
	}

	@Test
	public void multimediaVolumeIsSetAndReadBack() {
		activity.jni.JNI_SetMultimediaVolumeCallBack(7);
		assertEquals(7, activity.jni.JNI_GetMultimediaVolumeCallBack());
	}
}

/*
 * Plays sound files one at a time on a worker thread that the constructor starts. enqueue() clamps
 * the volume and adds a QueuedSound to a blocking queue. run() takes each entry, sets the music
 * stream and player volume, and opens the sound from APK assets or from the file system. It then
 * starts a MediaPlayer and waits until onCompletion sets the shared completed flag and notifies.
 * An interrupt of the thread, as sent by finalize(), ends the loop.
 */
package com.calvitec.twonav;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioQueuePlayer implements MediaPlayer.OnCompletionListener, Runnable {
    Thread thread;
    /**
     * Holds QueuedSound entries; take() in run() blocks the worker until one arrives.
     */
    LinkedBlockingQueue queue;
    /**
     * Written by onCompletion and read by the worker while it waits; reset before each start.
     */
    boolean completed = false;
    AssetManager assets;
    AudioManager audioManager;
    AppSettings settings;

    /**
     * Always returns true. Volume is clamped to 0..100, so 150 becomes 100, and a volume of 0
     * queues nothing at all.
     */
    public boolean enqueue(String path, int volume) {
        QueuedSound queuedsound;
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        if (settings.debug) {
            Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE: " + path);
        }
        if (volume > 0) {
            // Skips a sound only when the same path is next in the queue; an equal path further
            // back is still added.
            if ((queuedsound = (QueuedSound) queue.peek()) != null && queuedsound.path.equals(path)) {
            	if (settings.debug) {
                	Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE FALSE ");
            	}
                return true;
            }
            queuedsound = new QueuedSound(this, path, volume);
            queue.add(queuedsound);
        }
        if (settings.debug) {
            Log.e("twonav", "_________________TwoNavAudioPlayer.ENQUEUE TRUE ");
        }
        return true;
    }

    public AudioQueuePlayer(AssetManager assetmanager, AudioManager audiomanager, AppSettings settings)
    {
        this.settings = settings;
        assets = assetmanager;
        audioManager = audiomanager;
        queue = new LinkedBlockingQueue();
        // The queue, settings and managers must be set before start(), because run() uses them as
        // soon as the thread begins.
        thread = new Thread(this);
        completed = false;
        thread.start();
    }

    @Override
    public void finalize() {
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (SecurityException securityexception) {
                if (settings.debug) {
                    Log.e("twonav", "_________________TwoNavAudioPlayer.finalize() Error: [" + securityexception.getMessage() + "]");
                }
            }
        }
    }

    /**
     * Sets the flag first, then notifies under the player's monitor so the waiting worker wakes
     * and sees it; the player is released here, not by the worker.
     */
    public void onCompletion(MediaPlayer mediaplayer) {
        completed = true;
        if (settings.debug) {
            Log.e("twonav", "_________________JNI_PlayMediaCallBack().COMPLETED");
        }
        synchronized (mediaplayer) {
            mediaplayer.notify();
        }
        mediaplayer.release();
    }

    public void run()
    {
        do {
            try {
                QueuedSound queuedsound = (QueuedSound)queue.take();
                // The music stream is set to the 0..100 volume scaled to its own steps, as well as the
                // per-player volume below.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, queuedsound.volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                MediaPlayer mediaplayer = new MediaPlayer();
                try {
                    // Only a path with "assets/" after its first character is read from the APK,
                    // as the text after it with .wav changed to .ogg: "/x/assets/snd/beep.wav"
                    // opens "snd/beep.ogg". Any other path opens as a file.
                    int i = queuedsound.path.indexOf("assets/");
                    Log.e("twonav", "_________________TwoNavAudioPlayer.SOUND [" + queuedsound.path + "]" + i);
                    FileInputStream fileinputstream;
                    if (i > 0) {
                        queuedsound.path = queuedsound.path.substring(7 + queuedsound.path.indexOf("assets/"));
                        queuedsound.path = queuedsound.path.replace(".wav", ".ogg");
                        AssetFileDescriptor assetfiledescriptor = assets.openFd(queuedsound.path);
                        mediaplayer.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                        assetfiledescriptor.close();
                    } else {
                        fileinputstream = new FileInputStream(new File(queuedsound.path));
                        mediaplayer.setDataSource(fileinputstream.getFD());
                        fileinputstream.close();
                    }
                    mediaplayer.prepare();
                    mediaplayer.setOnCompletionListener(this);
                    // A queued volume of 50 gives 0.5 on both channels.
                    float volume = queuedsound.volume / 100.0F;
                    mediaplayer.setVolume(volume, volume);
                    if (settings.debug) {
                        Log.e("twonav", "_________________TwoNavAudioPlayer.PLAY : " + queuedsound.path);
                    }
                    // The loop rechecks the flag after each wakeup, and the notify comes under
                    // this same lock, so a completion before wait() or a spurious wakeup does not
                    // leave the worker waiting.
                    synchronized (mediaplayer) {
                        completed = false;
                        mediaplayer.start();
                        while (!completed) {
                            mediaplayer.wait();
                        }
                    }
                    if (settings.debug) {
                         Log.e("twonav", "_________________TwoNavAudioPlayer.RELEASED");
                    }
                } catch (InterruptedException interruptedexception) {
                    // Rethrown so the outer handler ends the thread instead of treating the
                    // interrupt as a failed sound.
                    throw interruptedexception;
                } catch (Exception exception) {
                    if (settings.debug) {
                        Log.e("twonav", "_________________TwoNavAudioPlayer.ERROR: [" + exception.getMessage() + "]");
                    }
                    mediaplayer.release();
                }
            } catch (InterruptedException interruptedexception) {
                // An interrupt while taking from the queue or while waiting ends run() and with it
                // the worker thread.
                if (settings.debug) {
                    Log.e("twonav", "_________________TwoNavAudioPlayer.run() Error: [" + interruptedexception.getMessage() + "]");
                    return;
                }
                return;
            }
        } while (true);
    }
}

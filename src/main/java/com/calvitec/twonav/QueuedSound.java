package com.calvitec.twonav;

/**
 * One pending sound for AudioQueuePlayer: a path, which the player may rewrite, and a 0..100
 * volume.
 */
final class QueuedSound {
    final AudioQueuePlayer owner;

    public String path;
    public int volume;

    public QueuedSound(AudioQueuePlayer audioqueueplayer, String pathIn, int volumeIn) {
        owner = audioqueueplayer;
        path = pathIn;
        volume = volumeIn;
    }
}

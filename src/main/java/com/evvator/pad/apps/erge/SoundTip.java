/*
 * Plays one sound file at a time through a shared static MediaPlayer. playSound starts a
 * background thread that releases any previous player through stopTipSound, then creates, prepares
 * and starts a new one for the path. Errors in either method are caught and ignored.
 */
package com.evvator.pad.apps.erge;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundTip {
    private static boolean playing = false;

    private static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,
            0);
    private static int soundId;
    private static MediaPlayer player;

    public static void stopTipSound() {
        try {
            if (player != null) {
                // Releasing also stops it, and is valid even for a player whose prepare failed.
                player.release();
                player = null;
            }
        } catch (Exception e) {

        }
    }

    public static void playSound(String path) {
        // Null or blank paths return at once without touching the current player.
        if (path == null || path.trim().equals("")) {
            return;
        }

        try {
            // prepare() blocks while the file loads, so the work runs on a new thread instead of
            // the caller's.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Releasing first means a new tip cuts off the one still playing.
                        stopTipSound();

                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                    } catch (Exception e) {
                        e.getStackTrace().toString();
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
        }

    }
}

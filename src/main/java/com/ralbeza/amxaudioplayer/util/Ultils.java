package com.ralbeza.amxaudioplayer.util;

/**
 * Time and progress helpers for the player's seek bars.
 */
public class Ultils {
    /**
     * Set by AddSongActivity once songs were added to a playlist.
     */
    public static boolean isSongAddedToPlaylist;

    /**
     * Milliseconds as "m:ss", e.g. 65000 gives "1:05".
     */
    public static String Timer(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Elapsed time as a percentage (0..100) of the total; 0 when the total is not known.
     */
    public static int getProgressPercentage(long elapsed, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (elapsed * 100 / total);
    }

    /**
     * A progress percentage turned back into milliseconds of the total.
     */
    public static int progressToTimer(int progress, int total) {
        return (int) ((long) progress * total / 100);
    }
}

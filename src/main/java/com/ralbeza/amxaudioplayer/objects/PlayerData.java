/*
 * Pairs two integer resource IDs, an image and a position, in public mutable fields.
 */
package com.ralbeza.amxaudioplayer.objects;

public class PlayerData {
    public int imageResId;
    public int positionResId;

    public PlayerData(int imageResId, int positionResId) {
        this.imageResId = imageResId;
        this.positionResId = positionResId;
    }
}

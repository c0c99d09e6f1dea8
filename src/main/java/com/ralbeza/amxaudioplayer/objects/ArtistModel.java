package com.ralbeza.amxaudioplayer.objects;

/**
 * Holds one artist row. The song count is kept as a String, exactly as it was passed in.
 */
public class ArtistModel {
    int artistId;
    String artistName;
    /**
     * Backs isCollasped(), which is true while the row's action panel is open. It starts false
     * and the constructor never sets it.
     */
    private boolean expanded = false;
    String no_of_songs;


    public ArtistModel(int _id, String artistName,String noofSongs) {
        this.artistId = _id;
        this.artistName = artistName;
        this.no_of_songs=noofSongs;
    }

    public String getArtistName() {
        return artistName;
    }

    public boolean isCollasped() {
        return expanded;
    }


    public void setIsCollasped(boolean expanded) {
        this.expanded = expanded;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getNo_of_songs() {
        return no_of_songs;
    }

    public void setNo_of_songs(String no_of_songs) {
        this.no_of_songs = no_of_songs;
    }
}

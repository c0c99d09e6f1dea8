package com.ralbeza.amxaudioplayer.objects;

/**
 * One playlist row: its database id and name. Id 1 is "Favorite".
 */
public class PlaylistListData {
    private int id;
    private String name;

    public PlaylistListData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

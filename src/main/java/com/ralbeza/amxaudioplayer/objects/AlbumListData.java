/*
 * Holds one album row (id, title, art string, song-count string) plus a UI expanded flag, and lets
 * it pass between Android components as a Parcelable. Only id, title and art go into a Parcel, so
 * a copy rebuilt through CREATOR has a null song count and the flag false.
 */
package com.ralbeza.amxaudioplayer.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumListData implements Parcelable {
    private int id;
    private String album_title;
    private String albumArt;
    private String no_of_songs;

    public AlbumListData() {}

    public AlbumListData(int id, String album_title,String albumArt,String noofsongs) {
        this.id = id;
        this.album_title = album_title;
        this.albumArt = albumArt;
        this.no_of_songs=noofsongs;
    }

    public String getNo_of_songs() {
        return no_of_songs;
    }

    public void setNo_of_songs(String no_of_songs) {
        this.no_of_songs = no_of_songs;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them (one int, then two strings), so
     * changing one side without the other misreads the Parcel.
     */
    public AlbumListData(Parcel in) {
        id = in.readInt();
        album_title = in.readString();
        albumArt = in.readString();
    }
    private boolean expanded = false;

    public boolean isCollasped() {
        return expanded;
    }


    public void setIsCollasped(boolean expanded) {
        this.expanded = expanded;
    }


    /**
     * Android uses this to rebuild instances and arrays from a Parcel, and createFromParcel hands
     * off to the Parcel constructor.
     */
    public static final Parcelable.Creator<AlbumListData> CREATOR
            = new Parcelable.Creator<AlbumListData>() {
        public AlbumListData createFromParcel(Parcel in) {
            return new AlbumListData(in);
        }

        public AlbumListData[] newArray(int size) {
            return new AlbumListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(album_title);
        dest.writeString(albumArt);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }
}

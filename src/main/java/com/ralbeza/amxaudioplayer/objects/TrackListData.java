/*
 * Holds a song's media-store fields and three UI flags. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: two ints, seven strings, then selected as 0 or 1.
 * Of the data fields, only title and path can change after construction. visible and collasped are
 * not written, so a copy rebuilt from a parcel has both false.
 */
package com.ralbeza.amxaudioplayer.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song: ids, tags, file path and album art URI. Lists of it travel in intents as parcels,
 * and PlayerPref stores the current one as JSON. Two songs are equal when their song ids are.
 */
public class TrackListData implements Parcelable {
    private int song_id;
    private int album_id;
    private String title;
    private String artist;
    private String album;
    private String path;
    private String duration;
    private String extension;
    private String albumArt;
    private boolean selected;
    /**
     * Set false explicitly; collasped is false by default. Neither flag survives parcelling.
     */
    private boolean visible = false;
    private boolean collasped;

    public TrackListData(int songId, int albumId, String title, String artist, String album,
                         String path, String duration, String extension, String albumArt) {
        this.song_id = songId;
        this.album_id = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.extension = extension;
        this.albumArt = albumArt;
    }

    /**
     * Must mirror writeToParcel field for field. A field added to one and not the other, or at
     * another position, makes every later field read from the wrong slot.
     */
    protected TrackListData(Parcel in) {
        song_id = in.readInt();
        album_id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        duration = in.readString();
        extension = in.readString();
        albumArt = in.readString();
        // Any non-zero int reads as true; writeToParcel writes only 0 or 1.
        selected = in.readInt() != 0;
    }

    /**
     * Required by Parcelable. Calls such as getParcelableArrayListExtra use it to rebuild each
     * item.
     */
    public static final Parcelable.Creator<TrackListData> CREATOR
            = new Parcelable.Creator<TrackListData>() {
        public TrackListData createFromParcel(Parcel in) {
            return new TrackListData(in);
        }

        public TrackListData[] newArray(int size) {
            return new TrackListData[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(song_id);
        dest.writeInt(album_id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(extension);
        dest.writeString(albumArt);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // Only song_id counts. Two objects with different titles or paths but the same id are
        // equal, so list contains and remove find a song by its id alone.
        return o instanceof TrackListData && ((TrackListData) o).song_id == song_id;
    }

    @Override
    public int hashCode() {
        // The id itself, which keeps hash-based collections consistent with equals.
        return song_id;
    }

    public int getSong_id() {
        return song_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCollasped() {
        return collasped;
    }

    public void setIsCollasped(boolean collasped) {
        this.collasped = collasped;
    }
}

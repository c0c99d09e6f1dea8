/*
 * Shared string constants: path separators, the external storage root, preference and storage file
 * names, and key names for passing data between screens in intent extras.
 */
package com.ralbeza.amxaudioplayer.util;

import android.os.Environment;

import java.io.File;

public interface Constant {
    String SEPERATOR = "/";
    String DOT = ".";

    /**
     * Evaluated once when the interface is first loaded; a trailing slash is appended to the
     * external storage root.
     */
    String SDCARDPATH = (Environment.getExternalStorageDirectory().toString() + "/");
    String PREF_FILE = "MyPref";
    String FAVORITE_STORAGE_PATH = "/data/data/com.demo.videoplayer" + File.separator
            + "fav.json";

    /**
     * Interface fields are implicitly public static final, whether or not those modifiers are
     * written out.
     */
    public static final String FROM_SERVICE = "from_service";
    public static final String ALBUMS_KEY = "ALBUMS_KEY";
    public static final String ARTISTS_KEY = "ARTISTS_KEY";
    public static final String TRACKS_KEY = "TRACKS_KEY";
    public static final String PLAYLISTS_KEY = "PLAYLISTS_KEY";
    public static final String COMMON_KEY = "COMMON_KEY";
    public static final String TRACK_INDEX_KEY = "TRACK_INDEX_KEY";
    public static final String ALBUM_ART_URI_KEY = "ALBUM_ART_URI_KEY";
    public static final String PLAYLIST_ID_KEY = "PLAYLIST_ID_KEY";
    public static final String ARTIST_NAME_KEY = "ARTIST_KEY";
    public static final String ALBUM_ID_KEY = "ALBUM_ID_KEY";
    /**
     * NetworkOpenDialog puts the track list and the start index into its intent under these two
     * keys.
     */
    public static final String SONG_LIST_DATA = "songListData";
    public static final String SONG_POSITION = "index";
    String SONG_NAME = "song_name";
    String  ARTIST_NAME= "artist_name";
    String ALBUM_NAME = "album_name";
    String ALBUM_ART = "album_art";
    String SONG_ARTIST = "song_artist";
    String SONG_PATH = "song_path";
    String ARTIST_ID_KEY = "ARTIST_ID";
}

/*
 * Persists playback state in the "PLAYER_PREF" file: the current song id, a playing flag and the
 * current track as Gson JSON. One editor, opened in the constructor, serves every setter, and each
 * write commits synchronously before returning.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbeza.amxaudioplayer.objects.TrackListData;
import com.google.gson.Gson;

/**
 * @description
 * This class is used to store data in SharedPreferences.
 */

public class PlayerPref {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    static final String PREF_NAME = "PLAYER_PREF";
    static final String PLAY_SONG_ID = "PLAY_SONG_ID";
    static final String IS_PLAY = "IS_PLAY";
    int playSongId;

    public PlayerPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public int getPlaySongId() {
        // Returns 0 when no id has been stored yet.
        return pref.getInt(PLAY_SONG_ID, 0);
    }

    public void setPlaySongId(int playSongId) {
        editor.putInt(PLAY_SONG_ID, playSongId).commit();
    }

    public boolean isPlay() {
        return pref.getBoolean(IS_PLAY, false);
    }

    public void setIsPlay(boolean isPlay) {

        editor.putBoolean(IS_PLAY, isPlay).commit();
    }

    public void setSongObject(TrackListData object) {
        try {
            Gson gson = new Gson();
            // If serialising throws, nothing is put, so the previously stored track stays in
            // place.
            String json = gson.toJson(object);
            editor.putString("CurrentSongObject", json);
            editor.commit();
        } catch (Exception e) {

        }

    }


    public TrackListData getSongObject() {
        TrackListData td;
        try {
            Gson gson = new Gson();
            // A missing key and a cleared one both give an empty string here, which Gson turns
            // into null rather than throwing.
            String json = pref.getString("CurrentSongObject", "");
            td = gson.fromJson(json, TrackListData.class);
        } catch (Exception e) {
            return null;
        }


        return td;
    }

    public void clearSongObject() {
        editor.putString("CurrentSongObject", "");
        editor.commit();
    }
}

/*
 * Persists equalizer settings in a private SharedPreferences file: a preset position and five
 * integer levels, each under its own key. Every getter reads straight from the preferences and
 * every setter commits at once, so the values survive restarts and are seen by any instance.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EquilizerPref {

    final static String PREF_NAME ="EQUILIZER_PREF";
    final static String PRESET_POS ="PRESET_POS";
    final static String PROG_60 = "PROG_60";
    final static String PROG_230 = "PROG_230";
    final static String PROG_910 = "PROG_910";
    final static String PROG_3600 = "PROG_3600";
    final static String PR0G_14000= "PR0G_14000";


    SharedPreferences pref;
    SharedPreferences.Editor editor;

    int presetPosition;
    int prog_60;
    int prog_230;
    int prog_910;
    int prog_3600;
    int prog_14000;

    public EquilizerPref(Context context){
        // Every instance opens the same named file, so two instances see each other's writes.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    public int getPresetPosition() {
        // Returns -1 when no preset has been saved; the level getters below default to 0 instead.
        return pref.getInt(PRESET_POS, -1);
    }

    public void setPresetPosition(int presetPosition) {
        // commit writes synchronously on the calling thread before it returns.
        editor.putInt(PRESET_POS, presetPosition).commit();
    }

    public int getProg_60() {
        return pref.getInt(PROG_60, 0);
    }

    public void setProg_60(int prog_60) {
        editor.putInt(PROG_60, prog_60).commit();
    }

    public int getProg_230() {
        return pref.getInt(PROG_230, 0);
    }

    public void setProg_230(int prog_230) {
        editor.putInt(PROG_230, prog_230).commit();
    }

    public int getProg_910() {
        return pref.getInt(PROG_910, 0);
    }

    public void setProg_910(int prog_910) {
        editor.putInt(PROG_910, prog_910).commit();
    }

    public int getProg_3600() {
        return pref.getInt(PROG_3600, 0);
    }

    public void setProg_3600(int prog_3600) {
        editor.putInt(PROG_3600, prog_3600).commit();
    }

    public int getProg_14000() {
        return pref.getInt(PR0G_14000, 0);
    }

    public void setProg_14000(int prog_14000) {
        editor.putInt(PR0G_14000, prog_14000).commit();
    }
}

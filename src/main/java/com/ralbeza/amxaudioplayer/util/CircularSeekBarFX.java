/*
 * Lets the equalizer's listeners receive a CircularSeekBarFX instead of the base type, by wrapping
 * each listener in a base-class listener that forwards all three callbacks.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CircularSeekBar for the equalizer screen (volume and bass dials); its listener gets this class.
 */
public class CircularSeekBarFX extends CircularSeekBar {

    /** Same callbacks as CircularSeekBar's, typed to this class. */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBarFX circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBarFX seekBar);

        void onStopTrackingTouch(CircularSeekBarFX seekBar);
    }

    public CircularSeekBarFX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final OnCircularSeekBarChangeListener l) {
        // The base class holds a single listener, so each call replaces the previous wrapper. The
        // bar the base class passes in is this same object, so CircularSeekBarFX.this is handed on
        // instead of casting it.
        super.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar bar, int progress, boolean fromUser) {
                l.onProgressChanged(CircularSeekBarFX.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar bar) {
                l.onStartTrackingTouch(CircularSeekBarFX.this);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar bar) {
                l.onStopTrackingTouch(CircularSeekBarFX.this);
            }
        });
    }
}

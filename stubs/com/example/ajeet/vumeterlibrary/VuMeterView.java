// Stand-in for the VuMeter library's VuMeterView: draws a few level bars that move while resumed.
package com.example.ajeet.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/** Small VU meter: BARS bars of random height, redrawn every FRAME_MS while animating. */
public class VuMeterView extends View {

    private static final int BARS = 3;
    private static final long FRAME_MS = 100;

    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] levels = {0.5f, 0.8f, 0.3f};

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                levels[i] = 0.1f + random.nextFloat() * 0.9f;
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    /** Stops animating; the bars stay where they are. */
    public void pause() {
        removeCallbacks(tick);
    }

    /** Starts animating when animate is true, otherwise just redraws still bars. */
    public void resume(boolean animate) {
        removeCallbacks(tick);
        if (animate) {
            post(tick);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        int height = getHeight();
        for (int i = 0; i < BARS; i++) {
            float left = i * slot + slot * 0.15f;
            canvas.drawRect(left, height * (1 - levels[i]), left + slot * 0.7f, height, paint);
        }
    }
}

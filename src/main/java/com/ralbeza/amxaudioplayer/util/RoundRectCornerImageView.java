/*
 * Clips its drawing to a rounded rectangle the size of the view, rebuilt on each draw, and then
 * lets ImageView draw the image inside that clip.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its image to a rectangle with rounded corners.
 */
public class RoundRectCornerImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundRectCornerImageView(Context context) {
        super(context);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp in pixels, e.g. 16 px at density 2.
        float radius = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        // The path and rect fields are reused and reset on each draw, so a resized view gets new
        // corners without allocating.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, or the image is drawn with square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}

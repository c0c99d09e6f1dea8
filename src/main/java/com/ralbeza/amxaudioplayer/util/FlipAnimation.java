package com.ralbeza.amxaudioplayer.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 3D turn about the vertical axis of the animated view; half-way through it hides the front image
 * and shows the back one. Used by CarousalView when the list has two tracks.
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private ImageView fromView;
    private ImageView toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(ImageView fromView, ImageView toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(500);
    }

    public void setAnimationDuration(int duration) {
        setDuration(duration);
    }

    /** true turns one way (next track), false the other (previous track). */
    public void setDirection(boolean forward) {
        this.forward = forward;
    }

    /** Swaps front and back, so the next flip turns back to the other image. */
    public void switchViews() {
        ImageView v = fromView;
        fromView = toView;
        toView = v;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180;
            fromView.setVisibility(View.INVISIBLE);
            toView.setVisibility(View.VISIBLE);
        }
        if (!forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

package com.ralbeza.amxaudioplayer.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener on a view that reports horizontal swipes. The velocity passed on is a small step
 * count: 1 or 2 for an ordinary swipe, more for a fast one.
 */
public class SwipeDetector implements View.OnTouchListener {

    /** Receives each detected swipe. */
    public interface onSwipeEvent {
        void SwipeEventDetected(View v, SwipeTypeEnum swipeType, int velocity);
    }

    /** Direction of the finger movement. */
    public enum SwipeTypeEnum {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private static final int MIN_DISTANCE_DP = 50;
    private static final int MAX_VELOCITY = 6;
    private onSwipeEvent swipeListener;
    private float downX;
    private long downTime;

    public SwipeDetector(View v) {
        v.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float density = v.getResources().getDisplayMetrics().density;
            float dx = (event.getX() - downX) / density;
            if (Math.abs(dx) >= MIN_DISTANCE_DP) {
                // Speed in dp per ms: about 1.5 for an ordinary swipe, 5 and up for a fling.
                float speed = Math.abs(dx) / Math.max(1, event.getEventTime() - downTime);
                int velocity = Math.min(MAX_VELOCITY, 1 + (int) (speed / 1.5f));
                swipeListener.SwipeEventDetected(v, dx > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT
                        : SwipeTypeEnum.RIGHT_TO_LEFT, velocity);
            }
        }
        return true;
    }
}

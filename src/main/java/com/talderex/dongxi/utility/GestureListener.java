/*
 * Turns raw touch events into swipe callbacks: a subclass supplies onSwipeLeft and onSwipeRight
 * and is set as a view's touch listener, and each event goes to a GestureDetector whose fling
 * handler picks the direction.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener {

    /**
     * A touch listener that reports a horizontal fling as a swipe left or right.
     */
    public static abstract class OnDouLeftRightSwipeTouchListener implements View.OnTouchListener {

        /**
         * Raw pixels as MotionEvent reports them, not density-scaled: a fling must travel more
         * than 120 horizontally and move faster than 200 pixels per second horizontally.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MIN_VELOCITY = 200;

        private final GestureDetector mGestureDetector;

        public OnDouLeftRightSwipeTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Without both points no distance can be taken, so a fling with a null event
                    // is ignored.
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // The fling must be mostly horizontal, far and fast: dx 150, dy 40, velocityX
                    // 300 passes, while dx 150, dy 160 fails as too vertical.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        // Positive dx means the finger moved right.
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Watches the touches and leaves them to the view, so a list under it still scrolls.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            // Returning false even after a swipe leaves the event to the view, so swipes never
            // consume touches.
            return false;
        }

        public abstract void onSwipeLeft();

        public abstract void onSwipeRight();
    }
}

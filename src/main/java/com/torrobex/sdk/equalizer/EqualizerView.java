/*
 * Draws four bars that jump to random heights while an EqualizerTarget caller sends ticks. create
 * builds the bars from one EqualizerStyle, chains them left to right along the bottom, and returns
 * the view hidden. Each onTick may start a 150 ms animation per bar, from its last settled level
 * to a random one, and re-applies the requested visibility. onRefresh drops every bar to its
 * minimum. Each bar paints three stretched bitmaps: a top shadow, a middle body whose image
 * switches between off and on, and a bottom shadow.
 */
package com.torrobex.sdk.equalizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.torrobex.sdk.ad.banner.EqualizerTarget;

import java.util.Random;

public class EqualizerView extends RelativeLayout implements EqualizerTarget {

    /**
     * Fixed at four slots: setBar with an index outside 0..3 throws, and the loops check for null
     * because a slot stays empty until setBar fills it.
     */
    private final EqualizerBar[] bars = new EqualizerBar[4];
    /**
     * Wall-clock millisecond stamps; starting at zero makes the first onTick run both its
     * animation and its visibility branch.
     */
    private long lastVisibilityChange = 0;
    private long lastBarAnimation = 0;
    /**
     * Requested state that onTick re-applies, so a direct setVisibility from elsewhere is undone
     * on a later tick.
     */
    private boolean visible = true;

    public EqualizerView(Context context) {
        super(context);
    }

    public void setBar(int idx, EqualizerBar bar) {
        bars[idx] = bar;
        addView(bar);
    }

    /**
     * Only swaps each bar's middle bitmap without invalidating, so the new image shows on the
     * bar's next redraw, such as the next animation frame.
     */
    public synchronized void useOffImages() {
        for (int i = 0; i < 4; i++) {
            if (bars[i] != null) {
                bars[i].showOffImage();
            }
        }
    }

    public synchronized void useOnImages() {
        for (int i = 0; i < 4; i++) {
            if (bars[i] != null) {
                bars[i].showOnImage();
            }
        }
    }

    public static EqualizerView create(Activity activity, EqualizerStyle style, LayoutParams equalizerParam) {
        EqualizerView equalizer = new EqualizerView(activity);
        equalizer.setLayoutParams(equalizerParam);
        for (int i = 0; i < 4; i++) {
            EqualizerBar longBar = new EqualizerBar(activity);
            longBar.bindStyle(style);
            LayoutParams longBarParam = new LayoutParams(style.getLongBarWidth(), style.getLongBarMaxHeight());
            longBarParam.addRule(ALIGN_PARENT_BOTTOM);
            longBar.setLayoutParams(longBarParam);
            // Ids run 1..4 so that bar i can anchor to id i, the bar just before it.
            longBar.setId(i + 1);
            if (i > 0) {
                longBarParam.addRule(RIGHT_OF, i);
                // The negative margin makes neighbours overlap: with width 10 and inner margin 2,
                // the bars start at x = 0, 8, 16 and 24.
                longBarParam.leftMargin = -style.getLongBarInnerMargin();
            } else {
                longBarParam.addRule(ALIGN_PARENT_LEFT);
            }
            equalizer.setBar(i, longBar);
        }
        equalizer.setVisible(false);
        return equalizer;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(this.visible ? View.VISIBLE : View.GONE);
    }

    // interface of EqualizerTarget
    @Override
    public void onTick(int interval) {
        long now = System.currentTimeMillis();
        // The 190 ms gap is longer than the 150 ms animation, so a bar normally finishes and
        // records its level before the next move starts.
        if ((now - lastBarAnimation) > 190) {
            for (int i = 0; i < 4; i++) {
                if (bars[i] != null) {
                    bars[i].animateToRandomLevel();
                }
            }
            lastBarAnimation = now;
        }

        if (System.currentTimeMillis() - lastVisibilityChange >= 40) { // re-apply the requested visibility at most every 40 ms
            if (visible) {
                // Calls setVisibility only when the state actually differs.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
            }
            lastVisibilityChange = System.currentTimeMillis();
        }
    }

    @Override
    public void onRefresh() {
        // resetLevel clears the animation and draws at the minimum, but currentLevel keeps its
        // last settled value, so the next move starts from that value.
        for (int i = 0; i < 4; i++) {
            if (bars[i] != null) {
                bars[i].resetLevel();
                bars[i].invalidate();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * currentLevel is the settled level that the next animation starts from, while animatedLevel
     * is the body height drawn right now.
     */
    private static class EqualizerBar extends View {

        private int currentLevel = 0;
        private int minLevel = 0;
        private int levelRange = 0;
        private int barWidth = 0;
        private int shadowHeight = 0;
        private int totalHeight = 0;
        private BarAnimation animation = null;
        private EqualizerStyle style = null;
        private Bitmap topImage = null;
        private Bitmap bottomImage = null;
        private Bitmap middleImage = null;

        private float animatedLevel = 0;
        private float bodyOffset = 0;
        private float barTop = 0;

        private RectF topRect = null;
        private RectF middleRect = null;
        private RectF bottomRect = null;

        public EqualizerBar(Context context) {
            super(context);
        }

        /**
         * Must run before the first draw, because onDraw uses the bitmaps and rects created here.
         * The body starts with the off image.
         */
        public void bindStyle(EqualizerStyle style) {
            this.style = style;
            topImage = ((BitmapDrawable) this.style.getShadowTopDrawable()).getBitmap();
            bottomImage = ((BitmapDrawable) this.style.getShadowBottomDrawable()).getBitmap();
            middleImage = ((BitmapDrawable) this.style.getOffDrawable()).getBitmap();

            topRect = new RectF();
            middleRect = new RectF();
            bottomRect = new RectF();

            barWidth = this.style.getLongBarWidth();
            shadowHeight = this.style.getLongBarShadowSize();
            totalHeight = this.style.getLongBarMaxHeight();

            currentLevel = this.style.getLongBarMinHeight();
            minLevel = this.style.getLongBarMinHeight();
            // Example: max 60, min 10 and shadow 4 give a range of 46, so random targets fall in
            // 10..55.
            levelRange = totalHeight - minLevel - this.style.getLongBarShadowSize();

            animatedLevel = minLevel;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The body height is animatedLevel, with one shadow above and one below, stacked up
            // from the view's bottom edge. Example: total 60, shadow 4 and level 20 give
            // bodyOffset 28 and barTop 32, so the rects span 32–36, 36–56 and 56–60.
            bodyOffset = shadowHeight * 2 + animatedLevel;
            barTop = totalHeight - bodyOffset;

            topRect.set(0, barTop, barWidth, (barTop + shadowHeight));
            middleRect.set(0, barTop + shadowHeight, barWidth, (barTop + shadowHeight + animatedLevel));
            bottomRect.set(0, (barTop + shadowHeight + animatedLevel), barWidth, totalHeight);

            // A null source rect stretches the whole bitmap into each target rect, and a null
            // paint draws it with default settings.
            canvas.drawBitmap(topImage, null, topRect, null);
            canvas.drawBitmap(middleImage, null, middleRect, null);
            canvas.drawBitmap(bottomImage, null, bottomRect, null);

        }

        public void showOffImage() {
            middleImage = ((BitmapDrawable) style.getOffDrawable()).getBitmap();
        }

        public void showOnImage() {
            middleImage = ((BitmapDrawable) style.getOnDrawable()).getBitmap();
        }

        public synchronized void resetLevel() {
            clearAnimation();
            animatedLevel = minLevel;
        }

        public synchronized boolean animateToRandomLevel() {
            Random random = new Random();
            final int target = minLevel + random.nextInt(levelRange);
            // Starts from currentLevel, not from the height currently drawn.
            animation = new BarAnimation(this, target, currentLevel, 150);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fixes the settled level only when the animation ends; currentLevel keeps its
                    // old value until then.
                    currentLevel = target;
                }
            });
            startAnimation(animation);
            return true;
        }

        private class BarAnimation extends Animation {

            private int targetLevel = 0;
            private int startLevel = 0;
            private int delta = 0;

            public BarAnimation(View target, int targetHeight, int currentHeight, long duration) {
                setDuration(duration);
                targetLevel = targetHeight;
                startLevel = currentHeight;
                delta = (targetLevel - startLevel);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Casting to int truncates: start 10, target 40 and t = 0.5 give 25. At t = 1.0
                // nothing updates, so the drawn height stays at the last intermediate frame, while
                // currentLevel becomes the exact target.
                if (interpolatedTime < 1.0f) {
                    animatedLevel = startLevel + (int) (delta * interpolatedTime);
                    EqualizerBar.this.invalidate();
                }
            }
        }
    }
}

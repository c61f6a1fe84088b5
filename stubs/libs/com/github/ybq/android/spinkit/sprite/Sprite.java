// Stand-in for Android-SpinKit's Sprite (no registry this build uses serves SpinKit): an animated
// Drawable whose progress (0..1) loops with a ValueAnimator; it draws a circle that fades out.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * This stub is concrete and draws one fading circle itself, whereas SpinKit's Sprite is abstract
 * and leaves the drawing to each style.
 */
public class Sprite extends Drawable implements Animatable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float progress;
    private int alpha = 255;
    private ValueAnimator animator;

    public Sprite() {
        paint.setColor(Color.GRAY);
    }

    // paint's alpha for a shape that is at the given share (0..1) of its full strength
    protected int alphaFor(float strength) {
        return (int) (alpha * strength);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setAlpha(alphaFor(1 - progress));
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
        }
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

// Stand-in for Android-SpinKit's Circle style (no registry this build uses serves SpinKit): twelve
// dots on a ring, the brightest one going round.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOTS = 12;

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float ring = Math.min(b.width(), b.height()) / 2f;
        float dot = ring / 6;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            float behind = (progress - (float) i / DOTS + 1) % 1;   // how long ago the highlight passed this dot
            paint.setAlpha(alphaFor(1 - behind));
            canvas.drawCircle(b.exactCenterX() + (float) Math.sin(angle) * (ring - dot),
                    b.exactCenterY() - (float) Math.cos(angle) * (ring - dot), dot, paint);
        }
    }
}

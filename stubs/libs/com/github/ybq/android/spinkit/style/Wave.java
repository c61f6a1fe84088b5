// Stand-in for Android-SpinKit's Wave style (no registry this build uses serves SpinKit): five bars
// whose heights rise and fall one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {

    private static final int BARS = 5;

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float width = b.width() / (BARS * 2f - 1);
        paint.setAlpha(alphaFor(1));
        for (int i = 0; i < BARS; i++) {
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * (progress + i * 0.1f)));
            float half = b.height() * scale / 2;
            float left = b.left + i * 2 * width;
            canvas.drawRect(left, b.exactCenterY() - half, left + width, b.exactCenterY() + half, paint);
        }
    }
}

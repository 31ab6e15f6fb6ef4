package com.bm.surveyor.templates;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables as equal tiles of its bounds: one fills them, two sit side by side,
 * three or four share a 2 x 2 grid.
 */
public class MultiDrawable extends Drawable {
    private final List<Drawable> mDrawables;

    public MultiDrawable(List<Drawable> drawables) {
        mDrawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawables after the fourth are ignored, and an empty list draws nothing.
        int count = Math.min(4, mDrawables.size());
        if (count == 0) return;
        int columns = count == 1 ? 1 : 2;
        int rows = count > 2 ? 2 : 1;
        Rect bounds = getBounds();
        // Integer division. With odd bounds the last pixel column or row stays empty; for example,
        // width 101 gives two tiles of 50.
        int width = bounds.width() / columns;
        int height = bounds.height() / rows;
        for (int i = 0; i < count; i++) {
            // Tiles fill row by row: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
            // With three drawables the bottom-right tile stays empty.
            int left = bounds.left + (i % columns) * width;
            int top = bounds.top + (i / columns) * height;
            // Each child's bounds are overwritten at every draw.
            mDrawables.get(i).setBounds(left, top, left + width, top + height);
            mDrawables.get(i).draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a single gray anti-aliased circle sized from its own bounds, with no animation or other
 * state.
 */
package com.bm.surveyor.templates.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading mark shown over a row's image until it has loaded: a solid dot in the view's centre.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Created once with the view rather than on every draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a quarter of the shorter side, so the dot spans half of it; a 40 x 60 px
        // view gives radius 10 centred at (20, 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
    }
}

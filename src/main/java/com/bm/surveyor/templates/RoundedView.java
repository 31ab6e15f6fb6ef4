/*
 * Rounds the frame's corners by giving it an outline and clipping the content to that outline,
 * rather than drawing a mask.
 */
package com.bm.surveyor.templates;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Frame that clips its content to rounded corners (8dp).
 */
public class RoundedView extends FrameLayout {

    public RoundedView(Context context) {
        this(context, null);
    }

    public RoundedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8dp is converted to pixels once at construction; for example, density 2.0 gives 16 px.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Sized from the view's current width and height each time the outline is
                // requested, so it follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this, the outline would only shape the shadow, and children would still draw
        // into the square corners.
        setClipToOutline(true);
    }
}

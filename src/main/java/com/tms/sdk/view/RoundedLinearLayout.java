package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background and children are clipped to a rounded rectangle.
 */
public class RoundedLinearLayout extends LinearLayout {
    /** corner radius in pixels; call invalidate() after changing it */
    public float cornerRadius = 0F;

    private final Path path = new Path();

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // Clipping in draw rather than onDraw rounds the background and the children as well. A
        // radius of 0 leaves the corners square.
        path.addRoundRect(0F, 0F, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}

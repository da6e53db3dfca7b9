/*
 * Clips the image to a rounded rectangle whose four corners can differ. setCornerRadii converts dp
 * to pixels into the eight-value radii array and redraws. onDraw rebuilds the path at the current
 * size and clips to it around the normal ImageView drawing.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rectangle with its own radius for each corner.
 */
public class RoundedImageView extends ImageView {
    private final float[] radii = new float[8];
    private final Path path = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radii in dp, clockwise from the top left corner.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // Each corner takes an x and a y radius, both set to the same pixel value. For
            // example, 8dp on a density 2 screen gives 16px, so radii[0] and radii[1] are both 16
            // for the top left corner.
            radii[2 * i] = radii[2 * i + 1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corners[i],
                    getResources().getDisplayMetrics());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows the current width and height.
        path.reset();
        path.addRoundRect(0F, 0F, getWidth(), getHeight(), radii, Path.Direction.CW);
        // Saving and restoring to this count removes the clip after drawing, so it does not affect
        // later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

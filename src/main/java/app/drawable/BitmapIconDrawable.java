/*
 * Wraps a bitmap as a drawable that draws it unscaled at the canvas origin and reports the
 * bitmap's pixel size as both its intrinsic and its minimum size. Alpha and color filter calls go
 * to one Paint that every later draw uses.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapIconDrawable extends Drawable {
    public Bitmap bitmap;
    public int height;
    public Paint paint;
    public int width;

    public BitmapIconDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The size is read once here, so a bitmap that throws on getWidth, such as null, fails the
        // constructor. A bitmap swapped in later through the public field keeps the old reported
        // size.
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    public int getIntrinsicHeight() {
        return this.height;
    }

    public int getIntrinsicWidth() {
        return this.width;
    }

    public int getMinimumHeight() {
        return this.height;
    }

    public int getMinimumWidth() {
        return this.width;
    }

    public void draw(Canvas canvas) {
        // A null or recycled bitmap draws nothing rather than being passed to the canvas.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
        }
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    public int getOpacity() {
        // Tells callers the bitmap may contain transparency.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Fills the largest circle that fits its bounds with a radial gradient built from the given colors
 * and stops, clamped at the rim. Alpha and the color filter go to the shared Paint and so affect
 * every later draw. Opacity is always reported as translucent.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Radial-gradient drawable.
 */
public final class RadialGradientDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int[] colors;
    public final float[] stops;

    public RadialGradientDrawable(int[] colors, float[] stops) {
        // The arrays are cloned so later changes by the caller cannot alter the gradient.
        this.colors = colors.clone();
        this.stops = stops.clone();
    }

    @Override public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        // Empty bounds are skipped, since a RadialGradient needs a positive radius.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Half the shorter side: bounds of 200 by 100 at the origin give a 50-pixel circle centred
        // at (100, 50).
        float radius = Math.min(rect.width(), rect.height()) / 2;
        paint.setShader(new RadialGradient(rect.centerX(), rect.centerY(),
                radius, colors, stops, Shader.TileMode.CLAMP));
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
    }

    @Override public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

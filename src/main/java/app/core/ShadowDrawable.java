/*
 * A Drawable with two drawing modes, picked by which constructor is called: the three-argument one
 * sets mode 0 and the two-argument one sets mode 1. The three int fields mean different things per
 * mode, and their names fit only mode 1. In mode 0, startColor caps the circle radius, endColor is
 * the shadow blur and radius is the shadow's vertical offset. Both modes share one anti-aliased
 * fill Paint, which setAlpha and setColorFilter adjust.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Mode 0 draws a glowing circle, mode 1 a horizontal gradient bar with rounded corners.
 */
public final class ShadowDrawable extends Drawable {
    public final int mode;
    public final Paint paint = new Paint(1);
    public final int startColor;
    public final int endColor;
    public final int radius;

    /**
     * Mode 1: i is the corner radius and i2 the shadow blur, both clamped at 0. The two gradient
     * colors are fixed, and the shadow uses the same color value as endColor.
     */
    public ShadowDrawable(int i, int i2) {
        mode = 1;
        startColor = -16721409;
        endColor = -1727997441;
        radius = Math.max(0, i);
        i2 = Math.max(0, i2);
        this.paint.setStyle(Paint.Style.FILL);
        if (i2 > 0) {
            this.paint.setShadowLayer((float) i2, 0.0f, 0.0f, -1727997441);
        }
    }

    private void drawCase0(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rectF = new RectF(bounds);
        if (!(rectF.width() <= 0.0f) && !(rectF.height() <= 0.0f)) {
            // The circle radius is half the shorter side minus the shadow blur and the absolute
            // offset, at least 1, then capped by startColor. Example: bounds 100x80, startColor
            // 50, endColor 10, radius 4 give min(50, max(1, 40 - 10 - 4)) = 26.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), Math.min((float) startColor, Math.max(1.0f, (Math.min(rectF.width(), rectF.height()) / 2.0f) - ((float) endColor) - ((float) Math.abs(radius)))), this.paint);
        }
    }

    private void drawCase1(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rectF = new RectF(bounds);
        // Empty bounds draw nothing. Otherwise a new gradient is built on every draw, running from
        // the left edge to the right edge along the vertical center and clamped beyond both ends.
        if (!(rectF.width() <= 0.0f) && !(rectF.height() <= 0.0f)) {
            this.paint.setShader(new LinearGradient(rectF.left, rectF.centerY(), rectF.right, rectF.centerY(), startColor, this.endColor, Shader.TileMode.CLAMP));
            float f = (float) this.radius;
            canvas.drawRoundRect(rectF, f, f, this.paint);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (mode) {
            case 0:
                drawCase0(canvas);
                return;
            default:
                drawCase1(canvas);
                return;
        }
    }

    @Override
    public final int getOpacity() {
        // Translucent in both modes.
        switch (this.mode) {
            case 0:
                return PixelFormat.TRANSLUCENT;
            default:
                return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public final void setAlpha(int i) {
        switch (this.mode) {
            case 0:
                this.paint.setAlpha(i);
                return;
            default:
                this.paint.setAlpha(i);
                return;
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        switch (this.mode) {
            case 0:
                this.paint.setColorFilter(colorFilter);
                return;
            default:
                this.paint.setColorFilter(colorFilter);
                return;
        }
    }

    public ShadowDrawable(int i, int i2, int i3) {
        mode = 0;
        startColor = Math.max(1, i);
        endColor = Math.max(0, i2);
        radius = i3;
        this.paint.setStyle(Paint.Style.FILL);
        // The fill is drawn at alpha 1 of 255 while the shadow layer uses alpha 128, and no shader
        // is set in this mode.
        this.paint.setColor(Color.argb(1, 131, 56, 236));
        // No shadow layer is added when the blur is 0.
        if (endColor > 0) {
            this.paint.setShadowLayer((float) endColor, 0.0f, (float) i3, Color.argb(128, 131, 56, 236));
        }
    }
}

/*
 * Draws one of two shapes, chosen by the constructor used. The first is a circle with a tinted
 * shadow. The second is a rounded rectangle filled with a left-to-right two-color gradient and an
 * optional centered shadow. Both share one anti-aliased fill paint, and the fields hold different
 * meanings per mode, so draw branches on mode.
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

public class GlowDrawable extends Drawable {
    public final int mode;
    public final Paint paint;
    /**
     * In mode 0, startColor holds the requested circle radius, endColor the shadow radius and
     * cornerRadius the shadow's vertical offset; only mode 1 stores colors and a real corner
     * radius here.
     */
    public final int startColor;
    public final int endColor;
    public final int cornerRadius;

    public GlowDrawable(int radius0, int shadowRadius, int yOffset) {
        this.mode = 0;
        this.paint = new Paint(1);
        // The radius is kept at least 1 and the shadow radius at least 0; the offset may be
        // negative.
        this.startColor = Math.max(1, radius0);
        this.endColor = Math.max(0, shadowRadius);
        this.cornerRadius = yOffset;
        this.paint.setStyle(Paint.Style.FILL);
        // The fill has alpha 1 out of 255; the half-alpha shadow is added only for a positive
        // shadow radius.
        this.paint.setColor(Color.argb(1, 131, 56, 236));
        if (this.endColor > 0) {
            this.paint.setShadowLayer(this.endColor, 0.0F, this.cornerRadius, Color.argb(128, 131, 56, 236));
        }

    }

    public GlowDrawable(int start, int end) {
        this.mode = 1;
        this.paint = new Paint(1);
        this.startColor = -16721409;
        this.endColor = -1727997441;
        // Corner and shadow radii are clamped to zero; this shadow has no offset and uses the end
        // color.
        this.cornerRadius = Math.max(0, start);
        int shadowRadius = Math.max(0, end);
        this.paint.setStyle(Paint.Style.FILL);
        if (shadowRadius > 0) {
            this.paint.setShadowLayer(shadowRadius, 0.0F, 0.0F, -1727997441);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds;
        RectF rect;
        float radius;
        switch (this.mode) {
            case 0:
                rect = new RectF(bounds = this.getBounds());
                // Empty bounds draw nothing.
                if (rect.width() <= 0.0F || rect.height() <= 0.0F) {
                    return;
                }

                // The circle shrinks to leave room for the shadow and its offset: with 100x80
                // bounds, shadow 10, offset -4 and requested radius 40, the fit is 40-10-4=26, so
                // 26 is drawn; it never falls below 1.
                radius = Math.max(1.0F, Math.min(rect.width(), rect.height()) / 2.0F - this.endColor - Math.abs(this.cornerRadius));
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(this.startColor, radius), this.paint);
                break;
            default:
                rect = new RectF(bounds = this.getBounds());
                if (rect.width() <= 0.0F || rect.height() <= 0.0F) {
                    return;
                }

                Paint paint = this.paint;
                float left = rect.left;
                float centerY = rect.centerY();
                float right = rect.right;
                float centerYBottom = rect.centerY();
                Shader.TileMode mode = Shader.TileMode.CLAMP;
                int startColor = this.startColor;
                int endColor = this.endColor;
                // The shader is rebuilt on each draw so the gradient spans the current bounds;
                // CLAMP keeps the end colors beyond the edges.
                paint.setShader(new LinearGradient(left, centerY, right, centerYBottom, startColor, endColor, mode));
                radius = (float) this.cornerRadius;
                canvas.drawRoundRect(rect, radius, radius, this.paint);
        }

    }

    @Override
    public void setAlpha(int alpha) {
        switch (this.mode) {
            case 0:
                this.paint.setAlpha(alpha);
                break;
            default:
                this.paint.setAlpha(alpha);
        }

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        switch (this.mode) {
            case 0:
                this.paint.setColorFilter(colorFilter);
                break;
            default:
                this.paint.setColorFilter(colorFilter);
        }

    }

    @Override
    public int getOpacity() {
        // Translucent in both modes.
        switch (this.mode) {
            case 0:
                return PixelFormat.TRANSLUCENT;
            default:
                return PixelFormat.TRANSLUCENT;
        }
    }
}

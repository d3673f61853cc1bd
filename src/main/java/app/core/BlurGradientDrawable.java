/*
 * A Drawable that fills a rounded rectangle with a diagonal gradient through the given colors,
 * blurred by a mask filter when the blur radius is positive.
 */
package app.core;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class BlurGradientDrawable extends Drawable {
    public final Paint paint = new Paint(1);
    public final RectF bounds = new RectF();
    public final int[] colors;
    public final float cornerRadius;
    public final float blurRadius;

    public BlurGradientDrawable(int i, int i2, int[] iArr) {
        // The colors are cloned, so later changes to the caller's array have no effect.
        // LinearGradient needs at least two of them.
        this.colors = (int[]) iArr.clone();
        this.cornerRadius = (float) Math.max(0, i);
        this.blurRadius = (float) Math.max(0, i2);
        // Negative radii clamp to 0, and no blur filter is set when the blur is 0.
        if (this.blurRadius > 0.0f) {
            this.paint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
        this.paint.setDither(true);
    }

    @Override
    public final void draw(Canvas canvas) {
        this.bounds.set(getBounds());
        RectF rectF = this.bounds;
        float f = this.blurRadius;
        // Negative insets grow the rectangle by half the blur on each side. Example: bounds
        // 0,0,100,50 with blur 10 become -5,-5,105,55.
        rectF.inset(-f / 2.0f, (-f) / 2.0f);
        // A new shader is built on each draw, running from the top-left to the bottom-right of the
        // grown rectangle; the null positions space the colors evenly.
        this.paint.setShader(new LinearGradient(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom, this.colors, (float[]) null, Shader.TileMode.CLAMP));
        RectF rectF2 = this.bounds;
        float f2 = this.cornerRadius;
        canvas.drawRoundRect(rectF2, f2, f2, this.paint);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        this.paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}

/*
 * Drawable that paints a rounded card: a diagonal gradient between the palette's first two hex
 * strings, a soft white glow near the upper right, and faint white dots. The dot positions come
 * from randomUnit seeded by those same colours, so the pattern repeats on every redraw. The
 * outline uses the clip's radius, so shadows follow the drawn shape.
 */
package app.core;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class SparkleDrawable extends Drawable {
    public final float radius;
    public final float scale;
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint(1);
    public final Path clipPath = new Path();
    public final StationStore palette;

    /**
     * Paint flag 1 is anti-aliasing. The radius is floored at 0 and the scale at 0.1, so the
     * dot-count division below never divides by zero.
     */
    public SparkleDrawable(StationStore stationStore, int i, float f) {
        this.palette = stationStore;
        this.radius = Math.max(0, i);
        this.scale = Math.max(0.1f, f);
        paint.setDither(true);
    }

    // Deterministic pseudo-random value in [0, 1] for a dot index and a seed
    public static float randomUnit(int i, int seed) {
        // A linear-congruential step on the index plus a seed offset, folded with its upper 16
        // bits and masked non-negative. For index 0 and seed 0 this gives 12345, about 0.0000057
        // after division.
        int i3 = (seed * 97) + ((1103515245 * i) + 12345);
        return ((i3 ^ (i3 >>> 16)) & Integer.MAX_VALUE) / 2.14748365E9f;
    }

    @Override
    public final void draw(Canvas canvas) {
        RectF rectF = bounds;
        rectF.set(getBounds());
        Path path = clipPath;
        path.reset();
        float f = radius;
        path.addRoundRect(rectF, f, f, Path.Direction.CW);
        // save and restore bracket the rounded clip so it does not leak into later drawing on the
        // canvas.
        canvas.save();
        canvas.clipPath(path);
        Paint paint2 = paint;
        paint2.setMaskFilter(null);
        Paint paint3 = paint;
        StationStore stationStore = palette;
        String[] colors = (String[]) stationStore.store;
        paint3.setShader(new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom,
                Color.rgb((Integer.parseInt(colors[0], 16) >> 16) & 0xff, (Integer.parseInt(colors[0], 16) >> 8) & 0xff, Integer.parseInt(colors[0], 16) & 0xff),
                Color.rgb((Integer.parseInt(colors[1], 16) >> 16) & 0xff, (Integer.parseInt(colors[1], 16) >> 8) & 0xff, Integer.parseInt(colors[1], 16) & 0xff), Shader.TileMode.CLAMP));
        paint.setAlpha(255);
        canvas.drawRect(rectF, paint);
        paint.setShader(null);
        float width = rectF.width();
        float height = rectF.height();
        float f2 = this.scale;
        if (!(width <= 0.0f || height <= 0.0f)) {
            paint.setShader(null);
            // The glow is white at alpha 26, centred at 80% of the width and 30% of the height,
            // with a radius of 30% of the width and a blur of 20 times scale.
            paint.setColor(Color.argb(Math.round(25.5f), 255, 255, 255));
            paint.setMaskFilter(new BlurMaskFilter(20.0f * f2, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(((80.0f * width) / 100.0f) + rectF.left, ((30.0f * height) / 100.0f) + rectF.top, (width * 60.0f) / 200.0f, paint);
            paint.setMaskFilter(null);
        }
        float width2 = rectF.width();
        float height2 = rectF.height();
        if (!(width2 <= 0.0f || height2 <= 0.0f)) {
            // There is one dot per 80 square units after dividing out scale. A 400 by 200 rect at
            // scale 2 gives 200 times 100 over 80, which is 250 dots.
            int max = Math.max(1, Math.round(((width2 / f2) * (height2 / f2)) / 80.0f));
            paint.setShader(null);
            paint.setStrokeWidth(Math.max(1.0f, f2));
            for (int i = 0; i < max; i++) {
                float randomUnit = randomUnit(i, Integer.parseInt(colors[0], 16)) * width2;
                float randomUnit2 = randomUnit(i, Integer.parseInt(colors[1], 16)) * height2;
                // Dot alpha is (u times 0.15 plus 0.05) times 20.4 for u in [0, 1], which rounds
                // to between 1 and 4.
                paint.setColor(Color.argb(Math.round(((randomUnit(i, Integer.parseInt(colors[1], 16) ^ Integer.parseInt(colors[0], 16)) * 0.15f) + 0.05f) * 20.4f), 255, 255, 255));
                canvas.drawPoint(rectF.left + randomUnit, rectF.top + randomUnit2, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public final void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}

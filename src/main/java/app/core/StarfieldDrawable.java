/*
 * Animated background drawable that paints a solid colour, glowing circles placed by
 * ProvinceBoundary.compute for the current frame, and a cached layer of faint white grain points.
 * Colours come from hex strings with a percentage alpha via colorWithAlpha. Grain positions come
 * from the deterministic noise function, so a rebuilt layer looks identical for the same size. The
 * drawable owns the grain bitmap: it recycles the bitmap on every bounds change and recreates it
 * lazily in draw. start runs a repeating ValueAnimator whose update listener receives this
 * drawable, and stop cancels the animator and clears boundary.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Iterator;

public final class StarfieldDrawable
extends Drawable
implements Animatable {
    public final Paint paint = new Paint(1);
    public int frame = 0;
    public final RecognizerConfig style;
    public Bitmap grainBitmap;
    public ValueAnimator animator;
    public final float scale;
    public ProvinceBoundary boundary;

    public StarfieldDrawable(RecognizerConfig recognizerConfig, float f) {
        this.style = recognizerConfig;
        // The scale is clamped to at least 0.1, so sizes and the grain-count division never use
        // zero or a negative value.
        this.scale = Math.max(0.1f, f);
        this.paint.setDither(true);
    }

    // alpha is a percentage (0..100), color is a hex string with optional leading '#'
    public static int colorWithAlpha(int alphaPercent, String color) {
        String string;
        if (color == null) {
            string = "";
        } else {
            string = color.trim();
        }
        // Only the low 24 bits are kept as RGB, so an eight-digit ARGB string loses its alpha
        // byte. A blank or non-hex colour throws NumberFormatException. Example:
        // colorWithAlpha(50, "#FF8800") gives alpha round(127.5) = 128 with r 255, g 136, b 0.
        long l = Long.parseLong(string.startsWith("#") ? string.substring(1) : string, 16);
        return Color.argb(Math.round(Math.min(100, Math.max(0, alphaPercent)) * 255.0f / 100.0f), (int)(l >> 16 & 255L), (int)(l >> 8 & 255L), (int)(l & 255L));
    }

    // deterministic pseudo-random value in [0, 1) for the given index and seed
    public static float noise(int index, int seed) {
        // This is a linear congruential step on the index offset by the seed, with int arithmetic
        // wrapping on overflow. The high half is then XORed into the low half, the sign bit is
        // masked off, and the result is scaled into roughly the unit range.
        int n = seed * 97 + (index * 1103515245 + 12345);
        return ((n >>> 16 ^ n) & Integer.MAX_VALUE) / 2.1474836E9f;
    }

    @Override
    public final void draw(Canvas canvas) {
        RecognizerConfig style = this.style;
        canvas.drawColor(StarfieldDrawable.colorWithAlpha(100, style.backgroundColor));
        // Each cursor gives an offset from the bounds centre in start and end, multiplied by
        // scale. The circle radius is count/2 plus sampleCount, while the gradient reaches limit
        // plus sampleCount, with a minimum of 1px. Example: scale 2, count 10 and sampleCount 3
        // give a radius of 16.
        Iterator iterator = ProvinceBoundary.rotate(style, this.frame).regions.iterator();
        float f = this.scale;
        while (iterator.hasNext()) {
            Cursor cursor = (Cursor)iterator.next();
            RecognitionSettings item = cursor.item;
            float x = cursor.start * f + this.getBounds().centerX();
            float y = cursor.end * f + this.getBounds().centerY();
            float radius = f * (item.count / 2.0f + item.sampleCount);
            float glowRadius = Math.max(1.0f, (item.limit + item.sampleCount) * f);
            // The gradient goes from full score alpha at the centre to a quarter of it at 58% and
            // to transparent at the edge. The shader is cleared after each circle so the grain
            // points are drawn without it.
            int[] colors = new int[]{StarfieldDrawable.colorWithAlpha(item.score, item.name), StarfieldDrawable.colorWithAlpha(item.score / 4, item.name), 0};
            Shader shader = new RadialGradient(x, y, glowRadius, colors, new float[]{0.0f, 0.58f, 1.0f}, Shader.TileMode.CLAMP);
            this.paint.setShader(shader);
            canvas.drawCircle(x, y, radius, this.paint);
            this.paint.setShader(null);
        }
        int width = this.getBounds().width();
        int height = this.getBounds().height();
        // Empty bounds or a non-positive minCount skip the grain layer entirely, including drawing
        // any existing bitmap.
        if (width <= 0 || height <= 0) {
            return;
        }
        int grain = style.minCount;
        if (grain <= 0) {
            return;
        }
        // The bitmap is rebuilt only when it is missing or its size differs from the bounds.
        // onBoundsChange also drops it, so a resize always regenerates the layer.
        if (this.grainBitmap == null || this.grainBitmap.getWidth() != width || this.grainBitmap.getHeight() != height) {
            if (this.grainBitmap != null) {
                this.grainBitmap.recycle();
                this.grainBitmap = null;
            }
            this.grainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas grainCanvas = new Canvas(this.grainBitmap);
            int boundsWidth = this.getBounds().width();
            int boundsHeight = this.getBounds().height();
            if (boundsWidth > 0 && boundsHeight > 0 && grain > 0) {
                float w = boundsWidth;
                float h = boundsHeight;
                // The point count is the area in unscaled units divided by batchSize, with a
                // minimum of 1. Example: 1080x1920 bounds at scale 3 is 360x640 = 230400, so a
                // batchSize of 900 gives 256 points.
                int count = Math.max(1, Math.round(h / f * (w / f) / style.batchSize));
                int level = style.level;
                int range = Math.max(0, style.threshold - level);
                this.paint.setShader(null);
                this.paint.setStrokeWidth(Math.max(1.0f, f));
                for (int i = 0; i < count; ++i) {
                    float px = StarfieldDrawable.noise(i, 17) * w;
                    float py = StarfieldDrawable.noise(i, 47) * h;
                    // Each point's alpha is minCount/1000 times a percentage between level and
                    // maxCount chosen by noise with seed 83, converted to the 0–255 range.
                    // Example: minCount 100, level 20, maxCount 60 and noise 0.5 give 20 + 20 =
                    // 40%, so 0.1 × 102 = 10.2, rounded to 10.
                    this.paint.setColor(Color.argb(Math.round(grain / 1000.0f * ((Math.round(StarfieldDrawable.noise(i, 83) * range) + level) / 100.0f * 255.0f)), 255, 255, 255));
                    grainCanvas.drawPoint(px, py, this.paint);
                }
            }
        }
        canvas.drawBitmap(this.grainBitmap, 0.0f, 0.0f, null);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isRunning() {
        boolean bl = this.animator != null && this.animator.isRunning();
        return bl;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        if (this.grainBitmap != null) {
            this.grainBitmap.recycle();
            this.grainBitmap = null;
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final void start() {
        // This guard keeps a second animator from being created while one is already running.
        if (this.isRunning()) {
            return;
        }
        // The animator counts from 0 to durationSeconds over timeoutMillis and repeats forever. It
        // uses repeat mode 2 (REVERSE) when style.enabled is set, and 1 (RESTART) otherwise.
        this.animator = ValueAnimator.ofInt(new int[]{0, this.style.durationSeconds});
        this.animator.setDuration(this.style.timeoutMillis);
        this.animator.setRepeatCount(-1);
        this.animator.setRepeatMode(this.style.enabled ? 2 : 1);
        this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        ScrollAnimationListener scrollAnimationListener = new ScrollAnimationListener(1, this);
        this.animator.addUpdateListener(scrollAnimationListener);
        this.animator.start();
    }

    @Override
    public final void stop() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        this.boundary = null;
    }
}

/*
 * Draws an animated round emblem: two blurred coloured glows, then a gradient-filled disk. A
 * glowing sine wave is clipped to the disk, and a gradient ring with a highlight arc sits on top.
 * The attach, detach and visibility hooks share the attached and animating flags to keep at most
 * one frame callback posted, and only while the view is attached, visible and system animations
 * are enabled. onDraw derives an animation phase from the time since attach, and that phase drives
 * both a slow size pulse and the wave's motion.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class PulseWaveView extends View
{
    /**
     * 33 ms between posted frames gives roughly 30 frames per second.
     */
    private static final int FRAME_DELAY_MILLIS = 33;
    /**
     * One full size pulse and one full wave cycle last 8 seconds.
     */
    private static final long SCALE_PERIOD_MILLIS = 8_000L;

    private static final float WAVE_FREQUENCY = 1.48f;
    /**
     * The wave is built from 48 segments, so it has 49 points from the left edge of the disk to
     * the right.
     */
    private static final int WAVE_SAMPLES = 48;
    private static final int BACKGROUND_CYAN = 0xff00d9ff;
    private static final int BACKGROUND_RED = 0xffff006e;
    private static final int HIGHLIGHT = 0x80ffffff;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final Path clipPath = new Path();
    public final Path wavePath = new Path();
    public final RectF bounds = new RectF();
    /**
     * The hooks below read and write these flags, so a frame callback is posted only when
     * animating switches from false to true.
     */
    public boolean attached;
    public boolean animating;
    public long startTimeMillis;

    public PulseWaveView(MainActivity context)
    {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Software rendering is set so that the BlurMaskFilter glows used in onDraw are drawn,
        // since hardware-accelerated canvases do not support that filter.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * On API 26 and later this asks ValueAnimator whether animators are enabled. On older versions
     * it reads the global animator duration scale, defaulting to 1, and a scale of 0 means the
     * user turned animations off.
     */
    public final boolean shouldAnimate()
    {
        if (!attached || getWindowVisibility() != VISIBLE || !isShown()) return false;
        if (Build.VERSION.SDK_INT >= 26) return ValueAnimator.areAnimatorsEnabled();
        float scale = Settings.Global.getFloat(getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale > 0f;
    }

    /**
     * Posted with postDelayed by the lifecycle hooks and removed with removeCallbacks whenever
     * animation stops.
     */
    public final FrameTick frameCallback = new FrameTick(1, this);

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
        // Resetting the start time on every attach restarts the pulse and wave at phase 0.
        startTimeMillis = SystemClock.uptimeMillis();
        if (shouldAnimate())
        {
            // This check stops a second attach or visibility event from posting a duplicate
            // callback.
            if (!animating)
            {
                animating = true;
                postDelayed(frameCallback, FRAME_DELAY_MILLIS);
            }
        }
        else
        {
            // When animation is not allowed, any pending frame is cancelled and one redraw is
            // requested, so a still frame with progress 0 is shown.
            removeCallbacks(frameCallback);
            animating = false;
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        attached = false;
        // The callback is removed before super runs, so no frame fires after detach.
        removeCallbacks(frameCallback);
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Same start or stop logic as on attach, so showing the window again resumes animation and
        // hiding it stops the callbacks.
        if (shouldAnimate())
        {
            if (!animating)
            {
                animating = true;
                postDelayed(frameCallback, FRAME_DELAY_MILLIS);
            }
        }
        else
        {
            removeCallbacks(frameCallback);
            animating = false;
            invalidate();
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Runs the same check when this view or an ancestor changes visibility, because isShown
        // depends on the whole parent chain.
        if (shouldAnimate())
        {
            if (!animating)
            {
                animating = true;
                postDelayed(frameCallback, FRAME_DELAY_MILLIS);
            }
        }
        else
        {
            removeCallbacks(frameCallback);
            animating = false;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A view with zero width or height is skipped before any sizes are derived from it.
        if (w <= 0 || h <= 0) return;
        float size = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        // progress runs from 0 up to just under 1 over each 8 s period. For example, 10,000 ms
        // after attach gives 2,000 / 8,000 = 0.25. When not animating it stays at 0.
        float progress = shouldAnimate()
                ? (SystemClock.uptimeMillis() - startTimeMillis) % SCALE_PERIOD_MILLIS
                / (float) SCALE_PERIOD_MILLIS
                : 0f;
        // The scale breathes between 0.96 and 1.00. At progress 0.25, sin(π/2) = 1 gives 1.00, and
        // at progress 0 the scale is 0.98.
        float scale = 0.98f + 0.02f * (float) Math.sin(progress * Math.PI * 2.0);
        // The disk radius is 40.5 % of the smaller side, so a 200 px square at scale 1 gives 81
        // px.
        float disk = size * 0.405f * scale;


        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        // The two glows are drawn before the clip, so they can spill past the disk edge. One is
        // cyan and shifted left, the other red and shifted right and down.
        paint.setMaskFilter(new BlurMaskFilter(size * 0.09f, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(RadioUtils.withAlphaPercent(BACKGROUND_CYAN, 28));
        canvas.drawCircle(cx - size * 0.025f, cy, disk * 1.08f, paint);
        paint.setColor(RadioUtils.withAlphaPercent(BACKGROUND_RED, 24));
        canvas.drawCircle(cx + size * 0.035f, cy + size * 0.020f, disk * 1.05f, paint);
        // The blur is cleared so that it does not soften the disk fill.
        paint.setMaskFilter(null);

        bounds.set(cx - disk, cy - disk, cx + disk, cy + disk);
        clipPath.reset();
        clipPath.addOval(bounds, Path.Direction.CW);
        // The save count is kept so that restoreToCount can remove the oval clip before the outer
        // ring is drawn.
        int save = canvas.save();
        canvas.clipPath(clipPath);

        // The radial gradient is centred up and to the left of the disk centre, which makes the
        // upper-left look lit.
        paint.setShader(new RadialGradient(cx - disk * 0.30f, cy - disk * 0.35f,
                disk * 1.55f, new int[]{0xff253b68, 0xff8338ec, 0xff16051f, 0xff09030e}, new float[]{0f, 0.3f, 0.68f,
                1f},
                Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawOval(bounds, paint);


        wavePath.reset();
        for (int index = 0; index <= WAVE_SAMPLES; index++)
        {
            // x goes evenly from −1 to 1. Index 0 gives −1, index 24 gives 0, and index 48 gives
            // 1.
            float x = -1f + 2f * index / WAVE_SAMPLES;
            // This envelope is 1 at the centre and falls to 0 at x = ±1, so the wave meets the
            // disk's horizontal midline at both edges. At x = 0.5 it is 0.75^0.72, about 0.81.
            float alpha = (float) Math.pow(Math.max(0f, 1f - x * x), 0.72f);
            float phase = (float) Math.PI * progress * 2f;
            // The amplitude is a fraction of the disk radius. The main sine of 0.25 and the second
            // ripple of 0.055, which moves the opposite way at 0.43 of the speed, together stay
            // within ±0.305 before the envelope is applied.
            float amplitude = 0.250f * (float) Math.sin(WAVE_FREQUENCY * x + phase);
            amplitude += 0.055f * (float) Math.sin(3.2f * x - phase * 0.43f + 1.1f);
            amplitude *= alpha;
            float px = cx + x * disk;
            float py = cy + amplitude * disk;
            if (index == 0) wavePath.moveTo(px, py);
            else wavePath.lineTo(px, py);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);


        // The wave is stroked twice: first as a wide blurred stroke with a vertical colour
        // gradient, which gives the glow, then as a thin white core over it.
        paint.setShader(new LinearGradient(cx, cy - 0.5f * disk,
                cx, cy + 0.5f * disk,
                new int[]{0xff00d9ff, 0xfff7f5ff, 0xffff006e, 0xff8338ec}, new float[]{0f, 0.38f, 0.66f,
                1f},
                Shader.TileMode.CLAMP));
        paint.setStrokeWidth(disk * 0.48f);
        paint.setMaskFilter(new BlurMaskFilter(disk * 0.12f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(wavePath, paint);
        paint.setMaskFilter(null);
        paint.setShader(null);

        // Stroke widths are at least 1 px, so that small views still draw a visible line.
        paint.setStrokeWidth(Math.max(1f, disk * 0.08f));
        paint.setColor(Color.WHITE);
        canvas.drawPath(wavePath, paint);
        // The clip is restored here, so the ring below draws on the disk edge without being cut in
        // half.
        canvas.restoreToCount(save);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, size * 0.018f));
        paint.setShader(new SweepGradient(cx, cy, new int[]{0xff00d9ff, 0xbfffffff, 0xffff006e, 0xff8338ec, 0xff00d9ff}, null));
        canvas.drawOval(bounds, paint);
        paint.setShader(null);
        paint.setColor(HIGHLIGHT);
        paint.setStrokeWidth(Math.max(1f, size * 0.012f));
        // Android arc angles run clockwise from 3 o'clock, so sweeping 82° from 205° puts this
        // highlight on the upper-left of the ring.
        canvas.drawArc(bounds, 205f, 82f, false, paint);
        paint.setMaskFilter(null);
    }
}

/*
 * Draws an animated glowing orb: a blurred two-tone halo, a gradient disc with a moving wave band
 * clipped inside it, and a sweep-gradient rim. Each frame depends only on uptime elapsed since
 * attach. The lifecycle callbacks share attached and frameScheduled so that at most one
 * frameTicker post is pending. They stop it when the view is hidden or detached, or when system
 * animations are off, and a static frame is drawn instead.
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

import androidx.core.graphics.ColorUtils;

import fm.shiyin.android.MainActivity;

public final class GlowOrbView extends View {
    /**
     * Reused by every draw step, and each step sets the style, shader, color and mask filter it
     * depends on, so the order of steps matters.
     */
    public final Paint paint = new Paint(5);
    public final Path circlePath = new Path();
    public final Path wavePath = new Path();
    public final RectF bounds = new RectF();
    /**
     * Posted with a 33 ms delay, about 30 frames per second; frameScheduled records whether a post
     * is pending.
     */
    public final PresenceTask frameTicker;

    public boolean attached;
    public boolean frameScheduled;
    public long startTime;

    public GlowOrbView(MainActivity activity) {
        super(activity);
        frameTicker = new PresenceTask(1, this);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // BlurMaskFilter renders only on a software canvas, so the view opts out of hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * False when the view is detached or hidden, or when the user has turned off animator
     * durations; before API 26 the global animator scale is read directly and 0 counts as off.
     */
    public final boolean canAnimate() {
        if (!attached || getWindowVisibility() != View.VISIBLE || !isShown()) {
            return false;
        }
        boolean animationsAllowed;
        if (Build.VERSION.SDK_INT >= 26) {
            animationsAllowed = ValueAnimator.areAnimatorsEnabled();
        } else {
            float scale = Settings.Global.getFloat(
                    getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE,
                    1.0f
            );
            animationsAllowed = scale > 0;
        }
        return animationsAllowed;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Resetting here restarts the cycle at phase 0 after every reattach.
        startTime = SystemClock.uptimeMillis();
        if (canAnimate()) {
            if (!frameScheduled) {
                frameScheduled = true;
                // The flag check keeps repeated callbacks from queueing a second ticker.
                postDelayed(frameTicker, 33L);
            }
        } else {
            removeCallbacks(frameTicker);
            frameScheduled = false;
            // Redraws once so the static phase-0 frame replaces the last animated one.
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(frameTicker);
        frameScheduled = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (canAnimate()) {
            if (!frameScheduled) {
                frameScheduled = true;
                postDelayed(frameTicker, 33L);
            }
        } else {
            removeCallbacks(frameTicker);
            frameScheduled = false;
            invalidate();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (canAnimate()) {
            if (!frameScheduled) {
                frameScheduled = true;
                postDelayed(frameTicker, 33L);
            }
        } else {
            removeCallbacks(frameTicker);
            frameScheduled = false;
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0f || h <= 0f) {
            return;
        }

        float s = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;

        // Phase t lies in [0,1): 2000 ms after attach gives 0.25, and with animation off t stays
        // 0.
        float t = canAnimate()
                ? ((SystemClock.uptimeMillis() - startTime) % 8000L) / 8000f
                : 0f;
        // Pulse swings over 0.96..1.00; for s = 400, t = 0 gives a radius of 400 * 0.405 * 0.98 =
        // 158.76, and t = 0.25 gives 162.
        float pulse = 0.98f + 0.02f * (float) Math.sin(t * Math.PI * 2);
        float radius = s * 0.405f * pulse;
        RectF bounds = this.bounds;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setMaskFilter(new BlurMaskFilter(s * 0.09f, BlurMaskFilter.Blur.NORMAL));
        // Alpha 255 * 0.11 truncates to 28, and 0.095 below gives 24, so the halos stay faint.
        paint.setColor(ColorUtils.setAlphaComponent(0xFF00D9FF, (int) (255f * 0.11f)));
        c.drawCircle(cx - s * 0.025f, cy, radius * 1.08f, paint);
        paint.setColor(ColorUtils.setAlphaComponent(0xFFFF006E, (int) (255f * 0.095f)));
        c.drawCircle(cx + s * 0.035f, cy + s * 0.02f, radius * 1.05f, paint);
        paint.setMaskFilter(null);

        Path circlePath = this.circlePath;
        circlePath.reset();
        circlePath.addOval(bounds, Path.Direction.CW);
        int save = c.save();
        // Everything up to restoreToCount is clipped to the disc, so the wide blurred wave cannot
        // spill past the rim.
        c.clipPath(circlePath);

        paint.setShader(new RadialGradient(
                cx - radius * 0.30f,
                cy - radius * 0.35f,
                radius * 1.55f,
                new int[]{0xFF253B68, 0xFF8338EC, 0xFF16051F, 0xFF09030E},
                new float[]{0f, 0.30f, 0.68f, 1f},
                Shader.TileMode.CLAMP
        ));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        c.drawOval(bounds, paint);

        Path wavePath = this.wavePath;
        wavePath.reset();
        int samples = 48;
        for (int i = 0; i <= samples; i++) {
            // v runs from -1 to 1 over 49 points; the envelope (1 - v²)^0.72 is 0 at both ends and
            // 1 at the centre, so the wave meets the rim at centre height and swings widest
            // mid-disc.
            float v = -1f + (2f * i / samples);
            float envelope = (float) Math.pow(Math.max(0f, 1f - v * v), 0.72f);
            // The main term advances one full period per cycle, and the smaller secondary term
            // drifts the opposite way at 0.43 of that speed, so the shape never repeats exactly
            // within a cycle.
            float primary = 0.25f * (float) Math.sin(v * 1.48f + 3.1415927f * t * 2f);
            float secondary = 0.055f * (float) Math.sin(v * 3.20f - 3.1415927f * t * 2f * 0.43f + 1.10f);
            float y = (primary + secondary) * envelope;
            float px = cx + v * radius;
            float py = cy + y * radius;
            if (i == 0) {
                wavePath.moveTo(px, py);
            } else {
                wavePath.lineTo(px, py);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(new LinearGradient(
                cx,
                cy - radius * 0.5f,
                cx,
                cy + radius * 0.5f,
                new int[]{0xFF00D9FF, 0xFFF7F5FF, 0xFFFF006E, 0xFF8338EC},
                new float[]{0f, 0.38f, 0.66f, 1f},
                Shader.TileMode.CLAMP
        ));
        // The first pass draws a thick, blurred coloured band; the second draws a thin white core
        // along the same path.
        paint.setStrokeWidth(radius * 0.48f);
        paint.setMaskFilter(new BlurMaskFilter(radius * 0.12f, BlurMaskFilter.Blur.NORMAL));
        c.drawPath(wavePath, paint);
        paint.setMaskFilter(null);
        paint.setShader(null);
        paint.setStrokeWidth(Math.max(1f, radius * 0.08f));
        paint.setColor(Color.WHITE);
        c.drawPath(wavePath, paint);
        // Restored before the rim so that the rim stroke, which straddles the oval edge, is not
        // half clipped away.
        c.restoreToCount(save);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, s * 0.018f));
        paint.setShader(new SweepGradient(cx, cy, new int[]{
                0xFF00D9FF,
                0xBFFFFFFF,
                0xFFFF006E,
                0xFF8338EC,
                0xFF00D9FF
        }, null));
        c.drawOval(bounds, paint);
        paint.setShader(null);
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(Math.max(1f, s * 0.012f));
        // An 82° arc starting at 205° (0° is 3 o'clock, clockwise) highlights the upper-left of
        // the rim.
        c.drawArc(bounds, 205f, 82f, false, paint);
        paint.setMaskFilter(null);
    }
}

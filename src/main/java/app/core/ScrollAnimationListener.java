/*
 * Feeds each frame of a ValueAnimator into either MainActivity's page ScrollView or a
 * StarfieldDrawable, chosen by mode. target must be the matching type and the animated value an
 * Integer, or the casts throw.
 */
package app.core;

import android.animation.ValueAnimator;
import android.widget.ScrollView;

import fm.shiyin.android.MainActivity;

import java.util.List;

// 动画更新监听：mode 0 纵向滚动页面，其余更新星空图的帧并按需重绘。
public final class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;
    public ScrollAnimationListener(int mode, Object target) {
        this.mode = mode; this.target = target;
    }
    @Override
    public final void onAnimationUpdate(ValueAnimator vs) {
        switch (mode) {
            case 0: // scrollTo(0, pos)
                ScrollView sv = ((MainActivity) target).lyricScroll;
                // A null scroll view skips the frame without stopping the animator.
                if (sv != null) sv.scrollTo(0, (Integer) vs.getAnimatedValue());
                break;
            default: // tick 变化后重算区域，区域有变化才 invalidate
                StarfieldDrawable dr = (StarfieldDrawable) target;
                dr.frame = (Integer) vs.getAnimatedValue();
                ProvinceBoundary np = ProvinceBoundary.rotate(dr.style, dr.frame);
                boolean changed = false;
                ProvinceBoundary old = dr.boundary;
                if (old == null) changed = true;
                else {
                    List oldRegions = old.regions;
                    List newRegions = np.regions;
                    // Regions are compared pairwise by start and end. Any size difference or one
                    // differing pair counts as a change, and so does the first frame with no
                    // cache.
                    if (oldRegions.size() != newRegions.size()) changed = true;
                    else for (int i = 0; i < newRegions.size(); i++) { Cursor a = (Cursor) newRegions.get(i); Cursor b = (Cursor) oldRegions.get(i); if (a.start != b.start || a.end != b.end) { changed = true; break; } }
                }
                // The cache is replaced only on change, so frames with identical regions skip
                // redrawing.
                if (changed) { dr.boundary = np; dr.invalidateSelf(); }
                break;
        }
    }
}

/*
 * Drives two kinds of animation from one ValueAnimator listener, chosen by mode. Mode 0 scrolls a
 * MainActivity's scroll view, and any other mode advances a StarfieldDrawable's rotating particle
 * layout. The target is cast according to mode, so the mode and target passed to the constructor
 * must belong together.
 */
package app.core;

import android.animation.ValueAnimator;
import android.widget.ScrollView;

import fm.shiyin.android.MainActivity;

public final class AnimationUpdater2 implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public AnimationUpdater2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int i = mode;
        Object obj = target;
        switch (i) {
            case 0:
                // The animated value is read as an Integer, so the animator must be built with int
                // values. A null scroll view makes the update do nothing.
                ScrollView scrollView = ((MainActivity) obj).scrollView;
                if (scrollView != null) {
                    scrollView.scrollTo(0, (Integer) animator.getAnimatedValue());
                }
                return;
            default:
                // 仅当粒子位置变化时才重绘
                {
                    StarfieldDrawable drawable = (StarfieldDrawable) obj;
                    drawable.frame = (Integer) animator.getAnimatedValue();
                    LyricLayout items = LyricLayout.rotatedItems(drawable.config, drawable.frame);
                    LyricLayout orbitParticles = drawable.particles;
                    // With no previous layout, or a different particle count, the new layout
                    // replaces the old one and the drawable redraws without comparing positions.
                    if (orbitParticles == null || orbitParticles.items.size() != items.items.size()) {
                        drawable.particles = items;
                        drawable.invalidateSelf();
                        return;
                    }
                    // Pairs are compared by index, so both layouts must list rows in the same
                    // order. If every start and end matches, the old layout and the drawn image
                    // stay as they are.
                    for (int j = 0; j < items.items.size(); j++) {
                        Segment segment = (Segment) items.items.get(j);
                        Segment segment2 = (Segment) drawable.particles.items.get(j);
                        if (segment.start != segment2.start || segment.end != segment2.end) {
                            drawable.particles = items;
                            drawable.invalidateSelf();
                            return;
                        }
                    }
                    return;
                }
        }
    }
}

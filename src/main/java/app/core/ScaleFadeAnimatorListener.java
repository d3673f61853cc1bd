/*
 * Grows or shrinks a view toward a target scale while fading it out, driven by the animator's
 * float value.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ScaleFadeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View target;
    public final float scale;

    public ScaleFadeAnimatorListener(View target, float scale) {
        this.scale = scale;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        View view = this.target;
        float progress = (Float) animator.getAnimatedValue();
        // Scale moves linearly from 1 to the target. With scale 1.5 and progress 0.5, the view is
        // 1.25 times its size at alpha 0.5; at progress 1 it reaches 1.5 and becomes fully
        // transparent.
        float currentScale = progress * (this.scale - 1.0F) + 1.0F;
        view.setScaleX(currentScale);
        view.setScaleY(currentScale);
        view.setAlpha(1.0F - progress);
    }
}

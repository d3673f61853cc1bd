/*
 * On each frame of a ValueAnimator, has MainActivity interpolate two view groups, primaryViews and
 * secondaryViews, each between its own start and end value lists, using the same animated fraction
 * for both.
 */
package app.core;

import android.animation.ValueAnimator;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final MainActivity activity;

    public final ArrayList startValues;

    public final ArrayList endValues;

    public final ArrayList secondaryStart;

    public final ArrayList secondaryEnd;

    public AnimationUpdater(MainActivity activity, ArrayList startValues, ArrayList endValues, ArrayList secondaryStart, ArrayList secondaryEnd) {
        this.activity = activity;
        this.startValues = startValues;
        this.endValues = endValues;
        this.secondaryStart = secondaryStart;
        this.secondaryEnd = secondaryEnd;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        MainActivity activity = this.activity;
        activity.getClass();
        // The cast needs the animator to yield Float values, as ValueAnimator.ofFloat does; any
        // other value type throws ClassCastException.
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        activity.applyAnimationFrame(activity.primaryViews, startValues, endValues, animatedValue);
        activity.applyAnimationFrame(activity.secondaryViews, secondaryStart, secondaryEnd, animatedValue);
    }

}

/*
 * Applies each animated value from a `ValueAnimator` as the height of one view, pushing it back
 * with `setLayoutParams` so the view relayouts every frame. Mode 0 accepts any params type; every
 * other mode requires `LinearLayout.LayoutParams`. The animator must produce `Integer` values.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;

    public HeightAnimatorListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = this.view;
        switch (this.mode) {
            case 0:
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // When the view has no layout params, this frame is skipped instead of failing.
                if (layoutParams != null) {
                    layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    view.setLayoutParams(layoutParams);
                    break;
                }
                break;
            default:
                // A null value or a params type other than `LinearLayout.LayoutParams` throws
                // here.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                linearParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                view.setLayoutParams(linearParams);
                break;
        }
    }
}

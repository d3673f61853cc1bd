/*
 * Treats a touch on the view as the user taking over scrolling. A press cancels any running scroll
 * animation and pauses auto-scroll, and a release or cancel pushes the resume time three seconds
 * past the lift. It returns false, so the view still handles the touch itself.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class TouchActivityListener implements View.OnTouchListener {
    public final MainActivity activity;

    public TouchActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity currentActivity = this.activity;
        long now = System.currentTimeMillis();
        int action = event.getAction();
        AutoScrollState state = currentActivity.autoScrollState;
        // 0 is MotionEvent.ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Moves leave the
        // state untouched.
        if (action == 0) {
            ValueAnimator animator = currentActivity.scrollAnimator;
            if (animator != null) {
                animator.cancel();
                // The field is cleared so later code sees no scroll animation in progress.
                currentActivity.scrollAnimator = null;
            }

            state.userScrolling = true;
            state.focusIndex = -1;
            state.resumeAt = now + 3000L;
        } else {
            action = event.getAction();
            if (action == 1 || action == 3) {
                state.resumeAt = now + 3000L;
            }
        }

        return false;
    }
}

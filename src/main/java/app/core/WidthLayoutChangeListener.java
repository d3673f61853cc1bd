/*
 * Keeps a container's width equal to the observed view's laid-out width, capped at the item's
 * maxWidthDp when that is positive, and centres it horizontally. The width is at least 1 px.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fm.shiyin.android.MainActivity;

public final class WidthLayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final ListItem state;
    public final LinearLayout container;

    public WidthLayoutChangeListener(MainActivity activity, ListItem state, LinearLayout container) {
        this.activity = activity;
        this.state = state;
        this.container = container;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MainActivity currentActivity = this.activity;
        int width = Math.max(1, right - left);
        int maxWidthDp = this.state.maxWidthDp;
        int maxWidth;
        // A max of 0 or less means no cap. For example, a 1200 px layout with a cap that dp()
        // turns into 900 px yields 900; without a cap it yields 1200.
        if (maxWidthDp > 0) {
            maxWidth = currentActivity.dp(maxWidthDp);
        } else {
            maxWidth = 0;
        }

        width = Math.max(width, 1);
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }

        LinearLayout target = this.container;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
        // Params are written only when the width changed. setLayoutParams requests a new layout,
        // which fires this listener again, and this check stops the passes repeating. Gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        if (layoutParams.width != width) {
            layoutParams.width = width;
            layoutParams.gravity = 1;
            target.setLayoutParams(layoutParams);
        }

    }
}

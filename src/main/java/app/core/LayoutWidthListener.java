/*
 * Keeps cards in a horizontal scroller sized to the visible width, then scrolls once to a starting
 * card. On each layout change it recomputes the inner width and resizes every child only when the
 * card width changed. The one-element arrays are shared mutable holders, so the caller sees the
 * current card width and the scroll flag.
 */
package app.core;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import fm.shiyin.android.MainActivity;

public final class LayoutWidthListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public final HorizontalScrollView scrollView;

    /**
     * `cardWidth[0]` caches the last applied width; comparing against it avoids calling
     * `setLayoutParams` on every layout pass, which would trigger further layouts.
     */
    public final int[] cardWidth;

    public final LinearLayout container;

    public final boolean[] initialScrollDone;

    public final int index;

    public LayoutWidthListener(MainActivity mainActivity, HorizontalScrollView horizontalScrollView, int[] cardWidth, LinearLayout linearLayout, boolean[] initialScrollDone, int index) {
        this.activity = mainActivity;
        this.scrollView = horizontalScrollView;
        this.cardWidth = cardWidth;
        this.container = linearLayout;
        this.initialScrollDone = initialScrollDone;
        this.index = index;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MainActivity activity = this.activity;
        HorizontalScrollView scrollView = this.scrollView;
        int available = right - left - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
        // A zero or negative width means the view is not yet measured, so both resizing and the
        // initial scroll wait for a real layout.
        if (available > 0) {
            // Each card takes 80% of the visible width, capped at 420dp.
            int width = Math.min(Math.round(available * 0.8F), activity.dp(420));
            int[] cardWidth = this.cardWidth;
            if (cardWidth[0] != width) {
                cardWidth[0] = width;
                LinearLayout container = this.container;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    layoutParams.width = width;
                    child.setLayoutParams(layoutParams);
                }
            }
            boolean[] initialScrollDone = this.initialScrollDone;
            if (!initialScrollDone[0]) {
                // The flag is set before posting, so later layout changes never repeat the initial
                // scroll.
                initialScrollDone[0] = true;
                // Each step is one card plus a 6dp gap. With width 800, `dp(6)` = 18 and index 2,
                // the offset is 1636. Posting defers the scroll until after the current layout
                // pass.
                int offset = (activity.dp(6) + cardWidth[0]) * index;
                scrollView.post(new ViewUpdateTask(scrollView, offset, 1));
            }
        }
    }
}

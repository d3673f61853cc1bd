/*
 * Detects scrolling done by the user and pauses auto-scroll. Each new position is recorded in the
 * activity's AutoScrollState. Any real move not flagged as programmatic marks the user as
 * scrolling, clears the focused index and delays resuming by three seconds.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ScrollTracker implements View.OnScrollChangeListener {
    public final MainActivity activity;

    public ScrollTracker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainActivity currentActivity = this.activity;
        double scrollPosition = scrollY;
        long now = System.currentTimeMillis();
        AutoScrollState state = currentActivity.autoScrollState;
        double lastPosition = state.lastScrollY;
        double delta = Math.abs(scrollPosition - lastPosition);
        state.lastScrollY = scrollPosition;
        boolean negligible;
        // Moves of half a pixel or less count as noise; for example, 100.0 to 100.4 is ignored,
        // while 100.0 to 101.0 counts. lastScrollY is updated either way.
        if (delta <= 0.5D) {
            negligible = true;
        } else {
            negligible = false;
        }

        if (!negligible && !state.programmaticScroll) {
            state.userScrolling = true;
            state.focusIndex = -1;
            state.resumeAt = now + 3000L;
        }

    }
}

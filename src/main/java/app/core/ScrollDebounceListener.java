/*
 * Debounces horizontal scrolling: each scroll change reschedules `settleTask` for 120 ms later, so
 * it runs once after the last event.
 */
package app.core;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollDebounceListener implements View.OnScrollChangeListener {

    public final HorizontalScrollView scrollView;

    public final Runnable settleTask;

    public ScrollDebounceListener(HorizontalScrollView horizontalScrollView, Runnable settleTask) {
        this.scrollView = horizontalScrollView;
        this.settleTask = settleTask;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Restart the delay so the task only runs once scrolling has stopped.
        this.scrollView.removeCallbacks(this.settleTask);
        // Removal only matches if the same `Runnable` instance is posted each time; events less
        // than 120 ms apart keep pushing the task back.
        this.scrollView.postDelayed(this.settleTask, 120L);
    }
}

/*
 * A ScrollView that runs an optional observer on every ACTION_DOWN before normal dispatch.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class TouchScrollView extends ScrollView {
    public Runnable downListener;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // This runs ahead of any child or scroll handling, so the observer fires even for touches
        // a child consumes. A null observer is skipped.
        if (motionEvent.getActionMasked() == 0) {
            Runnable runnable = this.downListener;
            if (runnable != null) {
                runnable.run();
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public void setDownObserver(Runnable runnable) {
        this.downListener = runnable;
    }

    public TouchScrollView(Context context) {
        super(context);
    }
}

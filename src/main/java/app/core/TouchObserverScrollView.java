/*
 * A ScrollView that runs an optional callback on each touch-down, before normal dispatch.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class TouchObserverScrollView extends ScrollView {
    public Runnable downObserver;

    public TouchObserverScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN; the callback cannot consume or alter the event, and a null
        // observer turns it off.
        if (ev.getActionMasked() == 0 && this.downObserver != null) {
            this.downObserver.run();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setDownObserver(Runnable observer) {
        this.downObserver = observer;
    }
}

/*
 * Watches each touch stream on its way to the children. ACTION_DOWN arms the DragZoneTracker with
 * the start Y, and MOVE and UP ask it to classify the current Y. A non-idle result marks the
 * stream handled and calls MainActivity.onSwipeGesture. From then on, onInterceptTouchEvent
 * returns true so later events stop reaching the children, and onTouchEvent consumes them. UP and
 * CANCEL reset the tracker and the flag after dispatch.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import fm.shiyin.android.MainActivity;

/**
 * Layout that detects vertical swipe gestures and forwards them to a listener.
 */
public final class GestureLayout extends LinearLayout {
    public GestureLayout(Context context) {
        super(context);
    }
    /**
     * Created only by setGestureThresholdPx, which must run before the first touch because every
     * DOWN, MOVE and UP dereferences it.
     */
    public DragZoneTracker detector;
    /**
     * Must be an ActivityHolder, because handleGestureState casts it to reach the activity.
     */
    public MarkerInterface listener;
    public boolean handled;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            detector.anchor = event.getY();
            detector.enabled = true;
            detector.state = 1;
            handled = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            handleGestureState(detector.detectDirection(event.getY()));
        } else if (action == MotionEvent.ACTION_UP) {
            // The final Y is classified while the tracker is still enabled; the tracker is
            // disabled only afterwards.
            int classifiedState = detector.detectDirection(event.getY());
            detector.enabled = false;
            handleGestureState(classifiedState);
        }

        // Read before the reset below, so the event that ends a handled swipe is still reported as
        // consumed.
        boolean wasHandled = handled;
        boolean childConsumed = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            detector.enabled = false;
            detector.state = 1;
            handled = false;
        }
        return wasHandled || childConsumed;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return handled || super.onTouchEvent(event);
    }

    // State 1 means no gesture; 2 and 3 are the two swipe directions.
    public final void handleGestureState(int state) {
        // Idle results leave handled false, so the children keep receiving the stream.
        if (state == 1) return;
        handled = true;
        if (listener != null) {
            MarkerInterface callback = listener;
            MainActivity activity = ((ActivityHolder) callback).activity;
            if (state == 2) {
                activity.onSwipeGesture(true);
            } else if (state == 3) {
                activity.onSwipeGesture(false);
            } else activity.getClass();
        }
    }

    public void setGestureActionListener(MarkerInterface listener) { this.listener = listener; }

    public void setGestureThresholdPx(float threshold) {
        this.detector = new DragZoneTracker(threshold); this.handled = false;
    }
}

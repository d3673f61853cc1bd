/*
 * Reacts to a view being attached or detached. With num 0 it marks the view inactive on detach.
 * Otherwise it treats o as a ValueAnimator, starting it on attach and cancelling it on detach.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ViewAttachListener implements android.view.View.OnAttachStateChangeListener {

    public final int num;
    public final Object o;

    public ViewAttachListener(int num, Object o) {
        this.num = num;
        this.o = o;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        switch (num) {
            case 0:
                return;
            default:
                ValueAnimator clockAnimator = (ValueAnimator) o;
                // The isStarted check stops a repeat attach from restarting a running animation.
                // After a detach cancels it, the next attach starts it again.
                if (!clockAnimator.isStarted()) {
                    clockAnimator.start();
                    return;
                }
                return;
        }

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (num) {
            case 0: {
                MainActivity.setViewActive(view, false);
            }
            break;
            default: {
                ((ValueAnimator) o).cancel();
            }
            break;

        }
    }
}

/*
 * Ties work to a view's attachment. In mode 0 it marks the view inactive through
 * MainActivity.setViewActive when the view is detached. In any other mode it starts a
 * ValueAnimator on attach and cancels it on detach, so the animation runs only while the view is
 * in a window.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int mode;
    public final Object target;

    public AttachStateListener(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    private void handleView(View view) {
        return;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        switch (mode) {
            case 0: {
                return;
            }
            default: {
                ValueAnimator value_animator = (ValueAnimator) target;
                // isStarted stops a second attach from restarting an animator that is already
                // running.
                if (!value_animator.isStarted()) value_animator.start();
                return;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Object value = target;
        switch (mode) {
            case 0: {
                MainActivity.setViewActive(view, false);
                return;
            }
            default:
                ((ValueAnimator) value).cancel();
        }
    }
}

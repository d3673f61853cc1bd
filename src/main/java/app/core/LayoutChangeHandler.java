/*
 * Layout listener with two modes chosen by mode. In mode 0 it re-applies MainActivity's bottom
 * inset to a list item when the observed view's height changes. In any other mode it keeps a
 * button's touch area equal to its FrameLayout's full bounds.
 */
package app.core;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import fm.shiyin.android.MainActivity;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {

	public final KeyEvent.Callback target;
	public final Object extra;
	public final int mode;

	public LayoutChangeHandler(KeyEvent.Callback target, Object extra, int mode) {
		super();
		this.mode = mode;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Object value = extra;
		KeyEvent.Callback callback = target;
		switch (mode) {
			case 0: {
				// Mode 0 needs target to be a MainActivity and extra a ListItem; any other mode
				// needs a FrameLayout and a Button, or the casts throw ClassCastException.
				MainActivity activity = (MainActivity) callback;
				// Re-apply the bottom inset only when the height changed.
				if (bottom - top != oldBottom - oldTop) {
					activity.applyBottomInset((ListItem) value, activity.bottomInset);
				}
				return;
			}
			default: {
				FrameLayout frame_layout = (FrameLayout) callback;
				int n_width = frame_layout.getWidth();
				int n_height = frame_layout.getHeight();
				// The delegate is rebuilt on every layout pass so the touch rectangle tracks the
				// frame's current size; touches anywhere in the frame reach the button.
				Rect rect = new Rect(0, 0, n_width, n_height);
				frame_layout.setTouchDelegate(new TouchDelegate(rect, (Button) value));
			}
		}
	}
}

/*
 * Forwards a view click to a wrapped Runnable.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class RunnableClickListener implements View.OnClickListener {

	public final int mode;

	public final Runnable runnable;

	public RunnableClickListener(Runnable runnable, int mode) {
		this.mode = mode;
		this.runnable = runnable;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		Runnable runnable = this.runnable;
		// All three branches do the same thing, so the mode never changes the behavior; the
		// runnable runs on the thread delivering the click.
		switch (mode) {
			case 0: {
				runnable.run();
				break;
			}
			case 1: {
				runnable.run();
				break;
			}
			default: {
				runnable.run();
				break;
			}
		}
	}
}

/*
 * Consumes a click with no visible effect; only a static field is read.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class NoOpClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
	}
}

/*
 * Handles a dialog button click by forwarding it according to the mode.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import fm.shiyin.android.AppUpdateManager;
import fm.shiyin.android.MainActivity;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

	public final int mode;

	public final Object target;

	public DialogClickListener2(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		int mode = this.mode;
		Object target = this.target;
		switch (mode) {
			// Mode 0 needs an Activity target and passes the dialog and button to
			// AppUpdateManager.
			case 0:
				AppUpdateManager.onInstallSettingsClick((Activity) target, dialogInterface, which);
				break;
			// Any other mode needs a Runnable target and runs it whichever button was pressed; a
			// target of the wrong type throws ClassCastException.
			default:
				((Runnable) target).run();
				break;
		}
	}
}

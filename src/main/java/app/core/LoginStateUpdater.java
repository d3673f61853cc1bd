/*
 * Runs as one posted Runnable, so every view change after a login check happens together. It
 * clears loginCheckRunning, reconciles the login dialog with loginExpired and forceRefresh,
 * refreshes the account, button and status views, and ends by either auto-starting or showing the
 * current state.
 */
package app.core;

import android.app.Dialog;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

/**
 * Applies the result of a login check on the main thread: handles an expired
 * login, updates the login dialog and refreshes the activity's views.
 */
public final class LoginStateUpdater implements Runnable {

	public final MainActivity activity;
	public final boolean loginExpired;
	public final boolean forceRefresh;

	public LoginStateUpdater(MainActivity activity, boolean loginExpired, boolean forceRefresh) {
		this.activity = activity;
		this.loginExpired = loginExpired;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public final void run() {
		MainActivity activity = this.activity;
		// Cleared before anything else, so the flag is already false when every activity call
		// below runs.
		activity.loginCheckRunning = false;
		activity.updateLoginStatus();
		if (loginExpired) {
			// dismiss the login dialog if it is showing
			Dialog dialog = activity.loginDialog;
			if (dialog != null && dialog.isShowing()) {
				activity.loginDialog.dismiss();
			}
			Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
			activity.promptLogin();
		}

		Dialog dialog = activity.loginDialog;
		if (dialog != null && dialog.isShowing()) {
			// With forceRefresh an open dialog is refreshed only while loginState reports
			// loggedIn; a null or logged-out loginState closes it. Without forceRefresh an open
			// dialog is always refreshed.
			if (forceRefresh) {
				ViewHolderRef loginState = activity.loginState;
				if (loginState != null && loginState.loggedIn) {
					activity.refreshLoginDialog();
				} else {
					activity.loginDialog.dismiss();
				}
			} else {
				activity.refreshLoginDialog();
			}
		}

		activity.updateAccountViews();
		activity.updateActionButtons();
		activity.updateStatusViews();
		// autoStart can only follow a normal check; a forced refresh always ends in
		// showCurrentState, even when shouldAutoStart is true.
		if (!forceRefresh && activity.shouldAutoStart()) {
			activity.autoStart();
		} else {
			activity.showCurrentState();
		}
	}
}

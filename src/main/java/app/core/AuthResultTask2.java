/*
 * Applies the outcome of a membership sync to MainActivity. It ends the syncing flag and, on
 * success, copies the account's status into the activity's entitlement and into the membership
 * controller's cache when that controller exists. It then always refreshes account and player
 * views, and reports failure by a toast or, when the session expired, by a toast and the login
 * screen.
 */
package app.core;

import android.widget.Toast;

import fm.shiyin.android.MainActivity;

public final class AuthResultTask2 implements Runnable {
    public final MainActivity activity;
    public final boolean synced;
    public final boolean sessionExpired;
    public final String message;

    public AuthResultTask2(MainActivity mainActivity, boolean synced, boolean sessionExpired, String message) {
        this.activity = mainActivity;
        this.synced = synced;
        this.sessionExpired = sessionExpired;
        this.message = message;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.membershipSyncing = false;
        if (this.synced) {
            mainActivity.entitlement = mainActivity.accountState.status;
            if (mainActivity.entitlement.resolveLevel(System.currentTimeMillis()) == 4) {
                mainActivity.upgradePromptPending = false;
            }
            ProSubscriptionController listener = mainActivity.membership;
            if (listener != null) {
                listener.cache = mainActivity.entitlement;
            }
        }
        mainActivity.refreshAccountViews();
        mainActivity.refreshPlayerUi();
        // A plain failure shows the supplied message. An expired session skips it and takes the
        // branch below instead, which also runs when synced is true.
        if (!this.synced && !this.sessionExpired) {
            Toast.makeText(mainActivity, this.message, Toast.LENGTH_LONG).show();
        }
        if (this.sessionExpired) {
            Toast.makeText(mainActivity, "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
            mainActivity.showLogin();
        }
    }
}

/*
 * Runnable that applies the SyncState to the activity in both modes. Mode 0 then refreshes account
 * views only when currentPage is 4, 6 or 7. Any other mode treats the state as an expired session:
 * it clears the login state, always refreshes account views and shows a long toast.
 */
package app.core;

import fm.shiyin.android.MainActivity;

/** Applies a sync state to the activity. */
public final class SessionStateTask implements Runnable {

    public final MainActivity activity;
    public final SyncState state;
    public final int mode; // 0=apply, otherwise=applySessionExpired

    public SessionStateTask(MainActivity activity, SyncState state, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.state = state;
    }

    @Override public void run() {
        MainActivity a = activity;
        SyncState state = this.state;
        switch (mode) {
            case 0: {
                a.applySyncState(state);
                int mode = a.currentPage;
                if (mode == 4 || mode == 6 || mode == 7) {
                    a.refreshAccountViews();
                }
                break;
            }
            default: {
                a.applySyncState(state);
                a.clearLoginState();
                a.refreshAccountViews();
                android.widget.Toast.makeText(a, "登录已失效，请重新登录", android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }
}

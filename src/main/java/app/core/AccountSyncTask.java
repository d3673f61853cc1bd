/*
 * Runs one of three follow-ups on MainActivity after an account operation, picked by mode and
 * steered by a success flag. Mode 0 resumes or stops playback when a pending playback exists, then
 * reapplies it. Mode 1 ends a login request, refreshes the account views and reports the result by
 * toast, starting a membership sync on success. Any other mode syncs the library and posts the
 * resulting SyncState to the UI thread through SessionStateTask, and signs the session out when
 * the server answers 401.
 */
package app.core;

import android.util.Log;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

public final class AccountSyncTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final boolean success;
    public AccountSyncTask(MainActivity mainActivity, boolean success, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.success = success;
    }
    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        boolean success = this.success;
        switch (this.mode) {
            case 0:
                // Without a pending playback this mode does nothing, whatever the success flag.
                if (mainActivity.pendingPlayback != null) {
                    if (success) {
                        mainActivity.startPlayback();
                    } else if (mainActivity.playbackManager.player != null && !mainActivity.playbackManager.player.isReleased()) {
                        mainActivity.playbackManager.player.stop();
                    }
                    // Runs on both the success and the failure path, after startPlayback or the
                    // stop.
                    mainActivity.applyPlayback(mainActivity.pendingPlayback);
                    return;
                }
                return;
            case 1:
                // The in-flight flag is cleared before refreshAccountViews runs, on success and
                // failure alike.
                mainActivity.requestInFlight = false;
                mainActivity.refreshAccountViews();
                if (success) {
                    Toast.makeText(mainActivity, "微信登录成功，正在同步会员…", Toast.LENGTH_SHORT).show();
                    mainActivity.syncMembership();
                    return;
                }
                AccountSession state = mainActivity.accountSession;
                // Failure feedback depends on the session state: 6 shows a short cancellation
                // toast, 7 and 8 show the session's error text formatted by
                // MainActivity.errorMessage as a long toast, and any other state shows nothing.
                if (state.state == 6) {
                    Toast.makeText(mainActivity, "已取消微信登录", Toast.LENGTH_SHORT).show();
                    return;
                } else if (state.state == 8 || state.state == 7) {
                    Toast.makeText(mainActivity, MainActivity.errorMessage(state.errorMessage), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    return;
                }
            default:
                try {
                    mainActivity.librarySync.sync(success);
                    SyncState syncState = mainActivity.librarySync.getState();
                    mainActivity.runOnUiThread(new SessionStateTask(mainActivity, syncState, 0));
                } catch (Exception e) {
                    // Only an ApiException3 with code 401 clears the session; every other failure
                    // is logged as a warning and the current state is kept.
                    if ((e instanceof ApiException3) && ((ApiException3) e).code == 401) {
                        // The session has expired: drop it and publish the signed-out state
                        try {
                            AccountSession checkoutState = mainActivity.accountSession;
                            if (checkoutState != null) {
                                checkoutState.logout();
                            }
                            mainActivity.librarySync.reset();
                            SyncState clearedState = mainActivity.librarySync.getState();
                            // The signed-out state goes out with SessionStateTask mode 1, the
                            // normal sync result with mode 0.
                            mainActivity.runOnUiThread(new SessionStateTask(mainActivity, clearedState, 1));
                        } catch (Exception e1) {
                            // A failure while clearing is only logged, so the UI gets no cleared
                            // state in that case.
                            Log.e("AccountAuth", "Unable to clear expired account session", e1);
                        }
                    } else {
                        Log.w("AccountLibrary", "Account library sync deferred", e);
                    }
                }
        }
    }
}

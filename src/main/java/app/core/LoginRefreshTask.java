/*
 * Completes an account refresh in MainActivity: clears the refresh flag, reports a lost login,
 * updates or closes the account dialog, redraws the account views and shows or hides the pending
 * prompt.
 */
package app.core;

import android.app.Dialog;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

public final class LoginRefreshTask implements Runnable {
    public final MainActivity activity;
    public final boolean loginLost;
    public final boolean bindingConflictChecked;

    public LoginRefreshTask(
        MainActivity mainActivity,
        boolean loginLost,
        boolean bindingConflictChecked
    ) {
        activity = mainActivity;
        this.loginLost = loginLost;
        this.bindingConflictChecked = bindingConflictChecked;
    }

    @Override
    public void run() {
        MainActivity mainActivity = activity;
        mainActivity.refreshInProgress = false;
        mainActivity.onRefreshFinished();
        // When login was lost, an open account dialog is dismissed, a long toast explains why, and
        // the login screen is shown.
        if (loginLost) {
            Dialog alertDialog = mainActivity.accountDialog;
            if (alertDialog != null && alertDialog.isShowing()) {
                mainActivity.accountDialog.dismiss();
            }
            Toast.makeText(
                mainActivity,
                "登录已失效，请重新登录",
                Toast.LENGTH_LONG
            ).show();
            mainActivity.showLogin();
        }
        Dialog alertDialog = mainActivity.accountDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            // After a binding-conflict check, the dialog stays open and is refreshed only when the
            // membership reports too many bound devices; otherwise it closes. Without that check
            // it is just refreshed.
            if (bindingConflictChecked) {
                ProSubscriptionController controller = mainActivity.membership;
                if (controller == null || !controller.boundDeviceExceeded) {
                    mainActivity.accountDialog.dismiss();
                } else {
                    mainActivity.updateAccountDialog();
                }
            } else {
                mainActivity.updateAccountDialog();
            }
        }
        mainActivity.refreshAccountViews();
        mainActivity.refreshUi();
        // The pending prompt is shown only when no binding-conflict check ran and MainActivity
        // reports a prompt pending.
        if (bindingConflictChecked || !mainActivity.hasPendingPrompt()) {
            mainActivity.hidePendingPrompt();
        } else {
            mainActivity.showPendingPrompt();
        }
    }
}

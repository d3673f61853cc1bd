package app.core;

import android.app.Dialog;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

public final class AuthResultTask implements Runnable {
    public final MainActivity activity;
    public final boolean paid, orderClosed, sessionExpired;
    public final Dialog dialog;
    public final String errorMessage, errorCode;

    public AuthResultTask(MainActivity activity, boolean paid, Dialog dialog,
            boolean orderClosed, String errorMessage, boolean sessionExpired, String errorCode) {
        this.activity = activity; this.paid = paid; this.dialog = dialog;
        this.orderClosed = orderClosed; this.errorMessage = errorMessage; this.sessionExpired = sessionExpired; this.errorCode = errorCode;
    }

    /**
     * Only the first true flag is handled, in the order paid, orderClosed, sessionExpired. The
     * three refresh calls at the end run in every case.
     */
    @Override public final void run() {
        if (paid) {
            activity.hideLoading();
            // The account's status is copied into both the activity and the membership, so both
            // read the same entitlement.
            activity.entitlement = activity.accountState.status;
            activity.membership.cache = activity.entitlement;
            activity.membership.boundDevices.clear();
            activity.membership.boundDeviceExceeded = false;
            activity.membership.errorMessage = null;
            // The dialog may be null or already closed; in that case dismissal is skipped.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } else if (orderClosed) {
            activity.hideLoading();
            activity.membership.boundDevices.clear();
            activity.membership.errorMessage = errorMessage;
            activity.refreshAccountViews();
        } else if (sessionExpired) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
            activity.showLogin();
        } else {
            activity.membership.errorMessage = errorCode == null || errorCode.trim().isEmpty()
                    ? "暂未检测到支付成功，请完成支付后再试" : errorMessage;
            activity.refreshAccountViews();
        }
        activity.refreshAccountViews();
        activity.refreshPlayerUi();
    }
}

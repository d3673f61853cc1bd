/*
 * Runnable that performs one of several dialog follow-up actions for MainActivity, chosen by
 * actionType. Values 0 to 2 close the dialog unless a membership flag is set. Values 3 and 4 do
 * account work on the thread that calls run() and then pass a result task to the UI thread through
 * runOnUiThread. Value 5 and every other value close the dialog and connect a music platform.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

public final class DialogAction2 implements Runnable {
    /**
     * Chooses the branch in run(); 5 connects NETEASE, and any value outside 0 to 5 connects QQ.
     */
    public final int actionType;
    public final MainActivity activity;
    public final Dialog dialog;

    public DialogAction2(MainActivity activity, Dialog dialog, int actionType) {
        this.actionType = actionType; this.activity = activity; this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog finalDialog = dialog;
        MainActivity finalActivity = activity;
        switch (actionType) {
                // An unverified membership closes the dialog. A verified, device-bound one
                // refreshes the subscription view with mode 4. A verified but unbound one does
                // nothing, so the dialog stays open.
                case 0:
                    if (!finalActivity.membership.verified) {
                        finalDialog.dismiss();
                    } else if (finalActivity.membership.deviceBound && finalActivity.membership != null) {
                        finalActivity.membership.deviceBound = true;
                        finalActivity.updateSubscriptionView(4);
                    }
                    return;
                // The dialog stays open while the restore flag is set.
                case 1:
                    if (!finalActivity.membership.restored) {
                        finalDialog.dismiss();
                    }
                    return;
                // The dialog stays open only while the bound-device limit flag is set.
                case 2:
                    if (!finalActivity.membership.boundDeviceExceeded) {
                        finalDialog.dismiss();
                    }
                    return;
                case 3: {
                    // The order check runs on whatever thread calls run(); only the handling of
                    // its result moves to the UI thread below.
                    boolean orderVerified = finalActivity.accountState.checkOrder(finalActivity.accountSession.session);
                    final boolean finalVerified = orderVerified;
                    final Dialog finalDialog2 = finalDialog;
                    final MainActivity finalActivity2 = finalActivity;
                    final String errorCode = finalActivity2.accountState.errorCode;
                    final String errorMessage = finalActivity2.accountState.errorMessage;
                    // These values are copied into locals now, so AuthResultTask gets this run's
                    // error code, message, revoked-session flag and closed-order flag even if
                    // accountState changes before the task runs.
                    final boolean goLogin = finalActivity2.isSessionRevoked(errorCode);
                    final boolean orderClosed = finalActivity2.accountState.orderClosed;
                    finalActivity2.runOnUiThread(new AuthResultTask(finalActivity2, finalVerified, finalDialog2, orderClosed, errorMessage, goLogin, errorCode));
                    return;
                }
                case 4: {
                    // success stays false on every failure path: no valid session, an invalid
                    // checkout, or ApiException2. Each of these records an error code through
                    // showError.
                    boolean success = false;
                    if (!finalActivity.accountState.hasValidSession(finalActivity.accountSession.session)) {
                        finalActivity.accountState.showError("SESSION_REQUIRED");
                    } else {
                        try {
                            finalActivity.accountState.pendingOrder = finalActivity.accountState.api.startAlipayCheckout(
                                    finalActivity.accountSession.session.sessionToken);
                            finalActivity.accountState.checkoutUrl =
                                    RadioUtils.trimOrEmpty(finalActivity.accountState.pendingOrder.url);
                            // The checkout is accepted when the order is valid, or confirmed, or
                            // has a non-empty url. Only when all three fail, for example an
                            // invalid, unconfirmed order with url "", is CHECKOUT_INVALID
                            // reported.
                            if (finalActivity.accountState.pendingOrder == null
                                    || (!finalActivity.accountState.pendingOrder.isValid()
                                    && !finalActivity.accountState.pendingOrder.isConfirmed()
                                    && finalActivity.accountState.pendingOrder.url.isEmpty())) {
                                finalActivity.accountState.showError("CHECKOUT_INVALID");
                            } else {
                                // A fresh checkout reopens the order state and clears any earlier
                                // error before success is reported.
                                finalActivity.accountState.orderClosed = false;
                                finalActivity.accountState.clearError();
                                success = true;
                            }
                        } catch (ApiException2 e) {
                            // The API's own error code goes to showError and replaces any earlier
                            // one.
                            finalActivity.accountState.showError(e.code);
                        }
                    }
                    final boolean finalSuccess = success;
                    final MainActivity finalActivity3 = finalActivity;
                    // The error fields are read after the try block, so they hold either the
                    // cleared state or the last showError call.
                    final String errorCode = finalActivity3.accountState.errorCode;
                    final String errorMessage = finalActivity3.accountState.errorMessage;
                    final boolean goLogin = finalActivity3.isSessionRevoked(errorCode);
                    final Dialog finalDialog3 = finalDialog;
                    finalActivity3.runOnUiThread(new SessionResultRunnable(finalActivity3, finalSuccess, goLogin, errorMessage, finalDialog3));
                    return;
                }
                case 5: {
                    MainActivity activity = finalActivity;
                    Dialog dialog = finalDialog;
                    activity.getClass();
                    // The dialog is dismissed before connecting, so it closes whichever platform
                    // flow starts.
                    dialog.dismiss(); activity.connectPlatform(MusicPlatform.NETEASE); return;
                }
            }
            {
                // Reached only for actionType values with no case above, because cases 0 to 5 all
                // return.
                MainActivity activity = finalActivity;
                Dialog dialog = finalDialog;
                activity.getClass();
                dialog.dismiss();
                activity.connectPlatform(MusicPlatform.QQ);
            }
    }
}

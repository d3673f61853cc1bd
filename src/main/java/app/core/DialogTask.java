/*
 * Runs one follow-up step for an open dialog, chosen by mode. Modes 0 to 2 close the dialog only
 * once the membership flow has left a given phase, so they work as repeated checks. Modes 3 and 4
 * call LoginController, with mode 4 calling the checkout API, and then post the outcome and the
 * dialog to the UI thread with runOnUiThread. Modes 5 and 6 close the dialog and start a playlist
 * import for one platform.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

import billing.Checkout;

public final class DialogTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Dialog dialog;

    public DialogTask(MainActivity activity, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                ViewHolderRef viewHolderRef = activity.membership;
                // Until checkout has started, the dialog is simply closed. After that it stays
                // open, and step 4 is shown only when payment is confirmed.
                if (!viewHolderRef.checkoutStarted) {
                    dialog.dismiss();
                    return;
                } else if (viewHolderRef.paymentConfirmed && viewHolderRef != null) {
                    viewHolderRef.paymentConfirmed = true;
                    activity.showMembershipStep(4);
                    return;
                } else {
                    return;
                }
            case 1:
                // The dialog stays open while a restore runs and closes once restoring is false.
                if (!activity.membership.restoring) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                // The same rule applies to activation: the dialog closes once activating is false.
                if (!activity.membership.activating) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 3: {
                MainActivity mainActivity = activity;
                // The flags and error fields are read right after refresh, so the UI runnable gets
                // the state this refresh produced. isAuthError is also evaluated here rather than
                // on the UI thread.
                boolean refreshed = mainActivity.loginController.refresh(mainActivity.accountSession.session);
                LoginController loginController = mainActivity.loginController;
                String errorCode = loginController.errorCode;
                String message = loginController.message;
                boolean authError = mainActivity.isAuthError(errorCode);
                boolean awaitingPayment = mainActivity.loginController.awaitingPayment;
                mainActivity.runOnUiThread(new LoginDialogTask(mainActivity, refreshed, dialog, awaitingPayment, message, authError, errorCode));
                return;
            }
            case 4: {
                MainActivity mainActivity = activity;
                LoginController loginController = mainActivity.loginController;
                AccountSession2 session = mainActivity.accountSession.session;
                boolean canCheckout = loginController.canCheckout(session);
                boolean checkoutStored = false;
                // Without a session that canCheckout accepts, the controller records
                // SESSION_REQUIRED, no API call is made, and checkoutStored stays false.
                if (!canCheckout) {
                    loginController.fail("SESSION_REQUIRED");
                } else {
                    try {
                        loginController.checkout = loginController.api.createCheckout(session.token);
                        String url = loginController.checkout.url;
                        loginController.checkoutUrl = RadioUtils.trimOrEmpty(url);
                        Checkout checkout = loginController.checkout;
                        // A checkout counts as usable if it is paid, pending, or has a non-empty
                        // URL, and only then is it saved with awaitingPayment cleared. For
                        // example, an unpaid checkout that has a URL is still stored.
                        if (checkout != null && (checkout.isPaid() || checkout.isPending() || !checkout.url.isEmpty())) {
                            loginController.awaitingPayment = false;
                            loginController.saveCheckout();
                            checkoutStored = true;
                        } else {
                            loginController.fail("CHECKOUT_INVALID");
                        }
                    } catch (AccountException e) {
                        // API failures keep their own code, so isAuthError can later tell
                        // authentication errors from other ones.
                        loginController.fail(e.code);
                    }
                }
                LoginController currentController = mainActivity.loginController;
                String errorCode = currentController.errorCode;
                String message = currentController.message;
                boolean authError = mainActivity.isAuthError(errorCode);
                // Every branch reports through the controller's errorCode and message, read after
                // all branches, so one UI runnable handles success and failure alike.
                mainActivity.runOnUiThread(new SessionResultRunnable(mainActivity, checkoutStored, authError, message, dialog));
                return;
            }
            case 5: {
                activity.getClass();
                dialog.dismiss();
                activity.importPlaylists(MusicPlatform.NETEASE);
                return;
            }
            default: {
                activity.getClass();
                dialog.dismiss();
                activity.importPlaylists(MusicPlatform.QQ);
                return;
            }
        }
    }
}

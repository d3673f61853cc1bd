/*
 * Runnable that handles a membership dialog by checking the ItemModel's enabled flag. Once that
 * flag is false, it clears one of four membership flags chosen by kind, refreshes where that flag
 * has a refresh method, and dismisses the dialog. While enabled is still true it does nothing and
 * the dialog stays open.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

public final class DialogAction implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ItemModel settings;
    public final Dialog dialog;

    public DialogAction(MainActivity mainActivity, ItemModel continuation, Dialog dialog, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.settings = continuation;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        ItemModel settings = this.settings;
        MainActivity activity = this.activity;
        // Kinds 1 and 2 only clear their flag with no refresh call, while kind 0 and any other
        // kind call refreshRestored or refreshVerified after clearing.
        switch (this.kind) {
            case 0:
                if (!settings.enabled) {
                    activity.membership.restored = false;
                    activity.membership.refreshRestored();
                    dialog.dismiss();
                }
                return;
            case 1:
                if (!settings.enabled) {
                    activity.membership.boundDeviceExceeded = false;
                    dialog.dismiss();
                }
                return;
            case 2:
                if (!settings.enabled) {
                    activity.membership.deviceBound = false;
                    dialog.dismiss();
                }
                return;
            default:
                if (!settings.enabled) {
                    activity.membership.verified = false;
                    activity.membership.refreshVerified();
                    dialog.dismiss();
                }
                return;
        }
    }
}

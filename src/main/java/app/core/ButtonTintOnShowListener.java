/*
 * Tints the positive button of an AlertDialog. The dialog's buttons exist only once it has been
 * created, so the color is applied in onShow; every mode sets the same fixed text color.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

public final class ButtonTintOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final int mode;

    public ButtonTintOnShowListener(AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        int currentMode = this.mode;
        switch (currentMode) {
            case 0:
                // -1 is DialogInterface.BUTTON_POSITIVE.
                alertDialog.getButton(-1).setTextColor(-47814);
                break;
            default:
                alertDialog.getButton(-1).setTextColor(-47814);
                break;
        }

    }
}

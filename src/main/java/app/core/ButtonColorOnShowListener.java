/*
 * Colors an AlertDialog's positive button with a fixed ARGB value when the dialog appears.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final AlertDialog dialog;

    public ButtonColorOnShowListener(AlertDialog dialog, int variant) {
        this.variant = variant;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the button once the dialog is shown, hence onShow; both branches
        // apply the same color.
        switch (variant) {
            case 0:
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF453A);
                return;
            default:
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF453A);
                return;
        }
    }
}

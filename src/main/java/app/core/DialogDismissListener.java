/*
 * Click handler that runs a Runnable, dismisses a Dialog, or does both, depending on mode.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    public final int mode;

    public final Runnable action;

    public final Dialog dialog;

    /**
     * This constructor always uses mode 0.
     */
    public DialogDismissListener(Dialog dialog, Runnable action) {
        mode = 0;
        this.action = action;
        this.dialog = dialog;
    }

    public DialogDismissListener(Dialog dialog, Runnable action, int mode2) {
        mode = mode2;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        Runnable action2 = action;
        Dialog dialog2 = dialog;
        switch (mode) {
            // Mode 0 runs the action and leaves the dialog open. It dismisses the dialog only when
            // the action is null, and does nothing when both are null.
            case 0:
                if (action2 != null) {
                    action2.run();
                    return;
                } else if (dialog2 != null) {
                    dialog2.dismiss();
                    return;
                }
                break;
            // Modes 1 and above dismiss first and then run the action. Both the dialog and the
            // action must be non-null here.
            case 1:
                dialog2.dismiss();
                action2.run();
                break;
            default:
                dialog2.dismiss();
                action2.run();
                break;
        }
    }
}

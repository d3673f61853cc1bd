/*
 * The kind decides how a dialog button behaves. Kind 0 runs the action if one was given and
 * otherwise only dismisses the dialog; any other kind dismisses first and then runs the action.
 */
package app.core;

public final class DialogClickListener3 implements android.view.View.OnClickListener {

    public final int kind;

    public final Runnable action;

    public final android.app.Dialog dialog;

    /**
     * The two-argument form always uses kind 0.
     */
    public DialogClickListener3(android.app.Dialog dialog, Runnable action) {
        this.kind = 0;
        this.action = action;
        this.dialog = dialog;
    }

    public DialogClickListener3(android.app.Dialog dialog, Runnable action, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(android.view.View view) {
        Runnable action = this.action;
        android.app.Dialog dialog = this.dialog;
        switch (kind) {
            case 0: {
                if (action != null) {
                    action.run();
                } else if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
            case 1: {
                // Outside kind 0, both dialog and action must be non-null, or the click throws
                // NullPointerException.
                dialog.dismiss();
                action.run();
                break;
            }
            default: {
                dialog.dismiss();
                action.run();
                break;
            }
        }
    }

}

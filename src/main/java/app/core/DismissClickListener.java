/*
 * A click listener that dismisses the dialog it was built with. Every variant value takes the same
 * dismiss path, so variant changes nothing about the behavior.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class DismissClickListener implements View.OnClickListener {
    public final int variant;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int i) {
        this.variant = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}

/*
 * Dialog cancel listener that runs the stored Runnable synchronously inside onCancel, whichever
 * dialog triggered it.
 */
package app.core;

import android.content.DialogInterface;

/** Simple "run this Runnable" DialogInterface.OnCancelListener. */
public final class OnCancelAction implements DialogInterface.OnCancelListener {

    public final Runnable action;

    public OnCancelAction(Runnable action) {
        this.action = action;
    }

    @Override public void onCancel(DialogInterface dialog) {
        action.run();
    }
}

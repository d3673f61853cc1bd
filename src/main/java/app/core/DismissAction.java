/*
 * Dismiss listener for MainActivity's dialogs. Kind 0 just drops the activity's openDialog
 * reference, while any other kind tears down the sheet by stopping its playback, cancelling its
 * tasks and clearing its target, items and selection.
 */
package app.core;

import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;

    public DismissAction(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                mainActivity.openDialog = null;
                return;
            default:
                mainActivity.stopSheetPlayback();
                mainActivity.cancelSheetTasks();
                mainActivity.sheetActive = false;
                mainActivity.sheetTarget = null;
                mainActivity.sheetItems.clear();
                mainActivity.sheetSelection = null;
                // Refreshing comes after the reset so the sheet and controls are redrawn from the
                // cleared state.
                mainActivity.refreshSheetState();
                mainActivity.refreshControls();
                return;
        }
    }
}

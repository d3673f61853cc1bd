/*
 * Dismisses a dialog and clears one pending flag on the activity's viewHolderRef, chosen by
 * action: 0 clears promptPending and refreshes the prompt, 1 clears noticePending, 2 clears
 * tipPending, and any other value clears hintPending and refreshes the hint. Nothing happens while
 * playerState.enabled is true, so the dialog stays open and the flag stays set.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

public final class DialogDismissAction implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final DisplayStyle playerState;
    public final Dialog dialog;

    public DialogDismissAction(MainActivity activity, DisplayStyle playerState, Dialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.playerState = playerState;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        DisplayStyle state = this.playerState;
        MainActivity parent = this.activity;
        switch (action) {
            case 0: {
                // getClass throws NullPointerException here when no activity was given.
                parent.getClass();
                if (!state.enabled) {
                    ViewHolderRef ui = parent.viewHolderRef;
                    // The flag is cleared before refreshPrompt, so the refresh runs with it
                    // already false.
                    ui.promptPending = false;
                    ui.refreshPrompt();
                    dialog.dismiss();
                    break;
                }
                break;
            }
            case 1: {
                parent.getClass();
                if (!state.enabled) {
                    parent.viewHolderRef.noticePending = false;
                    dialog.dismiss();
                    break;
                }
                break;
            }
            case 2: {
                parent.getClass();
                if (!state.enabled) {
                    parent.viewHolderRef.tipPending = false;
                    dialog.dismiss();
                    break;
                }
                break;
            }
            default: {
                parent.getClass();
                if (!state.enabled) {
                    ViewHolderRef ui = parent.viewHolderRef;
                    ui.hintPending = false;
                    ui.refreshHint();
                    dialog.dismiss();
                    break;
                }
                break;
            }
        }
    }
}

/*
 * Runnable that closes a dialog and, for a logged-in user, clears the feedback draft and starts a
 * FeedbackSendTask in the background with the given UserProfile. actionType 0 sends with mode 0;
 * every other value runs the block after the switch and sends with mode 1. When there is no
 * current user, the login prompt is shown instead and nothing is sent.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

public final class DialogConfirmAction implements Runnable {
    public final int actionType;
    public final MainActivity activity;
    public final Dialog dialog;
    /**
     * Handed through to FeedbackSendTask without being read here.
     */
    public final UserProfile option;

    public DialogConfirmAction(MainActivity activity, Dialog dialog, UserProfile option, int actionType) {
        this.actionType = actionType; this.activity = activity; this.dialog = dialog; this.option = option;
    }

    @Override
    public final void run() {
        UserProfile finalOption = option;
        Dialog finalDialog = dialog;
        MainActivity finalActivity = activity;
        switch (actionType) {
                case 0: {
                    MainActivity activity = finalActivity;
                    UserProfile option = finalOption;
                    Dialog dialog = finalDialog;
                    activity.getClass();
                    // Dismissal comes first, so the dialog closes whether or not login is needed.
                    dialog.dismiss();
                    if (activity.currentUser == null) {
                        activity.promptLogin();
                    } else {
                        // The draft is cleared when the send task is queued, before it runs.
                        activity.feedbackDraft = "";
                        activity.runInBackground(new FeedbackSendTask(activity, option, 0));
                    }
                    return;
                }
            }
            {
                // Reached for any actionType other than 0, because case 0 returns.
                MainActivity activity = finalActivity;
                UserProfile option = finalOption;
                Dialog dialog = finalDialog;
                activity.getClass();
                dialog.dismiss();
                if (activity.currentUser == null) {
                    activity.promptLogin();
                } else {
                    activity.feedbackDraft = "";
                    activity.runInBackground(new FeedbackSendTask(activity, option, 1));
                }
            }
    }
}

/*
 * One click listener class serves several dialog buttons and picks its action from kind: logout,
 * asking to unbind the device, two account actions run through MainActivity.runAccountAction,
 * marking a membership restore, and clearing listening history. Any other kind goes to
 * AppUpdateManager's install-settings handler. Kinds 0 to 5 cast the stored Activity to
 * MainActivity, so it must be one. Kind 1 opens a confirmation dialog whose positive button is a
 * new instance with kind 5, so unbinding needs two clicks.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import fm.shiyin.android.AppUpdateManager;
import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity dialog;

    public DialogClickListener4(Activity dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) dialog;
                // logoutInProgress is set before the thread starts, so further clicks during
                // logout do nothing; without an account session nothing happens.
                if (!activity.logoutInProgress) {
                    AccountSession state = activity.accountSession;
                    if (state != null) {
                        AccountSession2 session = state.session;
                        activity.prepareLogout();
                        activity.logoutInProgress = true;
                        // Logout work runs off the UI thread on a named thread; AccountSyncTask2
                        // with mode 1 receives the activity and the session read before
                        // prepareLogout was called.
                        new Thread(new AccountSyncTask2(activity, session, 1), "AcmeRadio-AccountLogout").start();
                    }
                }
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) dialog;
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("解除本机会员绑定")
                    .setMessage("解除后此设备会回到 Free。若是误操作，可以点击重新绑定本机恢复 Pro。")
                    .setPositiveButton("解除绑定", new DialogClickListener4(activity, 5))
                    .setNegativeButton("取消", null)
                    .create();
                // The show listener is attached before show() so that it is in place when the
                // dialog first appears.
                alertDialog.setOnShowListener(new ButtonColorOnShowListener(alertDialog, 1));
                alertDialog.show();
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) dialog;
                activity.runAccountAction(null, new MainActionTask(activity, 21), null);
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) dialog;
                ProSubscriptionController controller = activity.membership;
                if (controller != null) {
                    // Marks the restore as under way (verified, as MenuClickListener2 5 marks it)
                    // before the view is redrawn with it.
                    controller.verified = true;
                    activity.updateSubscriptionView(3);
                }
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) dialog;
                ArrayList items = (ArrayList) activity.recordLibrary.items;
                // Clearing the history also drops the selected record, and it is saved and redrawn
                // only when something was removed.
                if (!items.isEmpty()) {
                    items.clear();
                    activity.selectedRecordId = null;
                    activity.saveHistory();
                    activity.renderHistory();
                }
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) dialog;
                activity.runAccountAction(null, new MainActionTask(activity, 27), null);
                break;
            }
            default:
                // Any kind outside 0 to 5 is handed on with the original Activity, dialog and
                // button index.
                AppUpdateManager.onInstallSettingsClick(dialog, dialogInterface, which);
                break;
        }
    }
}

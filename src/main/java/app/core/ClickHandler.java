/*
 * Routes dialog button taps to MainActivity actions, with one instance per button and the
 * constructor's mode picking the action. Most modes call a single activity method. Mode 2 opens a
 * second confirmation dialog whose positive button is another ClickHandler in mode 6, so unbinding
 * needs two confirmations before runAccountTask runs. Modes 1 and 5 change activity state
 * themselves, and the default mode uses the tapped value to choose between two options.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickHandler(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int number) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.confirmPendingAction();
                return;
            }
            case 1:
                // accountRequestRunning blocks a second logout while one is in flight, and it is
                // set before the thread starts so a quick second tap sees it. The session is read
                // before invalidateMembership, so the background task gets the session as it was
                // at the tap.
                if (!activity.accountRequestRunning) {
                    AccountSession accountSession = activity.accountSession;
                    if (accountSession != null) {
                        AccountSession2 sessionSnapshot = accountSession.session;
                        activity.invalidateMembership();
                        activity.accountRequestRunning = true;
                        new Thread(new androidx.media3.common.s_2(activity, sessionSnapshot, 11), "SampleRadio-AccountLogout").start();
                    }
                    return;
                }
                return;
            case 2: {
                activity.getClass();
                // The negative button has a null listener, so it only closes the dialog; only the
                // positive button leads on to mode 6.
                AlertDialog resetConfirmDialog = new AlertDialog.Builder(activity).setTitle("解除本机会员绑定").setMessage("解除后此设备会回到 Free。若是误操作，可以点击重新绑定本机恢复 Pro。").setPositiveButton("解除绑定", new ClickHandler(6, activity)).setNegativeButton("取消", null).create();
                resetConfirmDialog.setOnShowListener(new ButtonColorOnShowListener(resetConfirmDialog, 1));
                resetConfirmDialog.show();
                return;
            }
            case 3: {
                activity.getClass();
                activity.runAccountTask(null, new ActivityActionTask(17, activity), null);
                return;
            }
            case 4: {
                ViewHolderRef viewHolderRef = activity.membership;
                if (viewHolderRef != null) {
                    viewHolderRef.checkoutStarted = true;
                    activity.showMembershipStep(3);
                }
                return;
            }
            case 5:
                ArrayList arrayList = (ArrayList) activity.history.entries;
                // An empty history is left alone, so nothing is rendered or saved. After clearing,
                // the selection is dropped because it could point at a removed entry, then the
                // list is redrawn and saved.
                if (!arrayList.isEmpty()) {
                    arrayList.clear();
                    activity.selectedHistoryEntry = null;
                    activity.renderHistory();
                    activity.saveState();
                }
                return;
            case 6: {
                activity.getClass();
                activity.runAccountTask(null, new ActivityActionTask(29, activity), null);
                return;
            }
            default: {
                // The DialogInterface value 0 calls chooseFirstOption; every other value,
                // including the negative button constants, calls chooseSecondOption.
                if (number == 0) {
                    activity.chooseFirstOption();
                    return;
                } else {
                    activity.chooseSecondOption();
                    return;
                }
            }
        }
    }
}

/*
 * Maps key presses in a dialog to list navigation on the MainActivity. Up and down move the
 * selection, space activates it, and each handled key then refreshes the selection and the dialog.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;

import fm.shiyin.android.MainActivity;


public final class KeyNavigationListener implements DialogInterface.OnKeyListener {
    public final MainActivity activity;

    public KeyNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        MainActivity activity = this.activity;
        // Only key-down events (action 0, KeyEvent.ACTION_DOWN) are handled, so each press acts
        // once and the matching key-up returns false.
        if (event == null || event.getAction() != 0) {
            return false;
        }
        // Key codes 19 (DPAD_UP), 20 (DPAD_DOWN) and 62 (SPACE) map to cases 1, 3 and 2. Any other
        // key gives 0 and returns false, which leaves the event to the dialog.
        switch ((keyCode == 19 ? 2 : keyCode == 20 ? 4 : keyCode == 62 ? 3 : 1) - 1) {
            case 1:
                activity.moveSelection(false);
                activity.refreshSelection();
                activity.updateDialog();
                return true;
            case 2:
                MainActivity.activateSelection(activity);
                activity.refreshSelection();
                activity.updateDialog();
                return true;
            case 3:
                activity.moveSelection(true);
                activity.refreshSelection();
                activity.updateDialog();
                return true;
            default:
                return false;
        }
    }
}

/*
 * Handles key presses in a dialog shown by MainActivity. Up, down and space become selection moves
 * or a confirm, and each is followed by refreshSelection and updateDialog so the dialog shows the
 * new state.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;


import fm.shiyin.android.MainActivity;

public final class MainActivityKeyListener implements DialogInterface.OnKeyListener {
    public final MainActivity activity;

    public MainActivityKeyListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("all")
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        MainActivity activity = this.activity;
        // Only ACTION_DOWN is acted on, so one press triggers one action rather than one on down
        // and another on up; returning false passes the event on.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
        // Up, down and space become codes 2, 4 and 3, and any other key becomes 1;
        // that code less one picks the case, and a result outside 1 to 3 reaches
        // default and leaves the key unhandled.
        switch ((keyCode == KeyEvent.KEYCODE_DPAD_UP ? 2 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 4 : keyCode == KeyEvent.KEYCODE_SPACE ? 3 : 1) - 1) {
            case 3: {
                activity.moveSelection(true);
                activity.refreshSelection();
                activity.updateDialog();
                break;
            }
            case 2: {
                MainActivity.confirmSelection(activity);
                activity.refreshSelection();
                activity.updateDialog();
                break;
            }
            case 1: {
                activity.moveSelection(false);
                activity.refreshSelection();
                activity.updateDialog();
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }
}

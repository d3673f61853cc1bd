package app.core;

import android.view.inputmethod.InputMethodManager;

import fm.shiyin.android.MainActivity;

/**
 * A step that MainActivity runs after a search is submitted (ModeClickListener's search reset).
 * Mode 4 focuses the search field and shows the keyboard for it, as MainTask 6 and ActivityAction 1
 * do in the other versions.
 */
public final class ActivityCallback implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityCallback(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (mode == 4) {
            activity.searchInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService("input_method");
            if (manager != null) {
                manager.showSoftInput(activity.searchInput, 1);
            }
        }
    }
}

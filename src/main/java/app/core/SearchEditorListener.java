/*
 * Editor listener that starts a search on MainActivity when the keyboard's search action fires.
 */
package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

public final class SearchEditorListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;

    public SearchEditorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        MainActivity mainActivity = activity;

        // 3 is the IME search action
        if (actionId == 3) {
            // Returning true consumes the action. Every other actionId returns false, so the
            // system's default handling still applies.
            mainActivity.performSearch(true);
            return true;
        } else {
            return false;
        }
    }
}

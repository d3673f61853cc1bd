/*
 * On a click, reports the switch's current checked state to a callback. Mode 0 and every other
 * mode do the same, so mode does not change the result.
 */
package app.core;

import android.view.View;
import android.widget.Switch;

import fm.shiyin.android.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final FlagListener callback;
    public final Switch toggle;

    public ToggleClickListener(FlagListener callback, Switch toggle, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.toggle = toggle;
    }

    /**
     * Reads isChecked when the click happens rather than storing it, so the callback gets the
     * state at that moment.
     */
    @Override public final void onClick(View view) {
        FlagListener callback = this.callback;
        Switch toggle = this.toggle;
        switch (mode) {
            case 0: {
                callback.onResult(toggle.isChecked());
                break;
            }
            default: {
                callback.onResult(toggle.isChecked());
                break;
            }
        }
    }
}

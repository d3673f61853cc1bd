/*
 * Turns a view click into one of three actions chosen by kind: 0 forwards a click to the target
 * view, 1 flips the target switch, and any other kind runs the target as a DialogAction2. A target
 * of the wrong type makes the cast throw.
 */
package app.core;

import android.view.View;
import android.widget.Switch;

import fm.shiyin.android.MainActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> ((View) target).performClick();
            case 1 -> {
                Switch toggle = (Switch) target;
                toggle.setChecked(!toggle.isChecked());
            }
            default -> ((DialogAction2) target).run();
        }
    }
}

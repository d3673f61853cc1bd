/*
 * Reads the ControlState when a player control is clicked. A highlighted control triggers
 * onActiveControlClick, a control that is only shown triggers onVisibleControlClick, and one that
 * is neither does nothing. Every kind takes the same path.
 */
package app.core;

public final class PlayerClickListener implements android.view.View.OnClickListener {

    public final int kind;

    public final fm.shiyin.android.MainActivity activity;

    public final ControlState state;

    public PlayerClickListener(fm.shiyin.android.MainActivity activity, ControlState state, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(android.view.View view) {
        ControlState state = this.state;
        fm.shiyin.android.MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.getClass();
                // highlighted is checked first, so a control that is both highlighted and shown
                // gets only the active handler.
                if (state.highlighted) {
                    activity.onActiveControlClick();
                } else if (state.shown) {
                    activity.onVisibleControlClick();
                }
                break;
            }
            default: {
                activity.getClass();
                if (state.highlighted) {
                    activity.onActiveControlClick();
                } else if (state.shown) {
                    activity.onVisibleControlClick();
                }
                break;
            }
        }
    }

}

package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final PlaylistAction item; public final MainActivity activity;
    public ActionClickListener2(MainActivity activity, PlaylistAction item, int sourceEndpoint) { mode = sourceEndpoint; this.activity = activity; this.item = item; }
    @Override
    public final void onClick(View view) {
        // Both branches run the same action, so the mode value does not change click behaviour.
        switch (mode) {
            case 0:
                activity.runAction(item.id);
                return;
            default:
                activity.runAction(item.id);
                return;
        }
    }
}

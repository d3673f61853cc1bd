package app.core;

import android.view.View;

/**
 * A screen's layout spec: the widest its content may be (maxWidthDp, 0 for no limit) and the view
 * at the bottom of the screen, which takes the bottom inset of the system bars (MainActivity.applyBottomInset).
 */
public final class ListItem {
    public final int maxWidthDp;
    public final View bottomView;

    public ListItem(int maxWidthDp, View bottomView) {
        this.maxWidthDp = maxWidthDp;
        this.bottomView = bottomView;
    }
}

/*
 * Recomputes a container's padding from incoming insets. Each side is the fixed base padding plus
 * the matching value read from the result (a, b, c, d for left, top, right, bottom), each clamped
 * to zero. With a bottom bar, the container keeps its base bottom padding, and the bottom value is
 * instead stored on the activity and passed to applyBottomInset for the item. It returns the
 * object it received.
 */
package app.core;

import android.widget.LinearLayout;

import app.insets.b_2;

import fm.shiyin.android.MainActivity;

import j.c_2;
import j.y;

public final class PaddingInsetsAction implements c_2 {
    public final MainActivity activity;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final boolean hasBottomBar;
    public final LinearLayout container;
    public final ListItem item;

    public PaddingInsetsAction(MainActivity activity, int leftPadding, int topPadding, int rightPadding, int bottomPadding, boolean hasBottomBar, LinearLayout container, ListItem item) {
        this.activity = activity;
        this.paddingLeft = leftPadding;
        this.paddingTop = topPadding;
        this.paddingRight = rightPadding;
        this.paddingBottom = bottomPadding;
        this.hasBottomBar = hasBottomBar;
        this.container = container;
        this.item = item;
    }

    @Override
    public final y a(y insets) {
        MainActivity activity = this.activity;
        // 135: system bars and display cutout
        b_2 insets2 = insets.a.f(135);
        int left = Math.max(0, insets2.a);
        int top = Math.max(0, insets2.b);
        int right = Math.max(0, insets2.c);
        int bottom = Math.max(0, insets2.d);
        // Example: a base top of 16 and a top value of 24 give top padding 40; with a bottom bar,
        // the bottom stays at its base value.
        this.container.setPadding(this.paddingLeft + left, this.paddingTop + top, this.paddingRight + right, hasBottomBar ? this.paddingBottom : this.paddingBottom + bottom);
        if (hasBottomBar) {
            activity.bottomInset = Math.max(0, insets2.d);
            activity.applyBottomInset(item, activity.bottomInset);
        }

        return insets;
    }
}

/*
 * Gives a view an oval outline that spans its full current width and height; every kind value
 * yields the same oval.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircleOutlineProvider extends ViewOutlineProvider {
    public final int kind;

    public CircleOutlineProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int i = kind;
        if (i != 0 && i != 1) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        } else {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    }
}

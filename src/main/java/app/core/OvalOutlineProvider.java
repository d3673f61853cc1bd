/*
 * Gives a view an oval outline spanning its full current width and height, which the platform uses
 * for the view's shadow and, when clipping to outline is on, for clipping.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OvalOutlineProvider extends ViewOutlineProvider {
    public final int shape;

    public OvalOutlineProvider(int shape) {
        super();
        this.shape = shape;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Every shape value, 0 or not, produces the same bounds-sized oval, read at each call so
        // it follows size changes.
        switch (shape) {
            case 0: {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                return;
            }
            default: {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        }
    }
}

/*
 * Clips its children to an oval that fills the layout's bounds, so equal width and height give a
 * circle. The path is rebuilt in onSizeChanged and applied around child drawing in dispatchDraw.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import fm.shiyin.android.MainActivity;

public final class CircleClipLayout extends FrameLayout {
    public final Path clipPath = new Path();

    public CircleClipLayout(MainActivity context) {
        super(context);
        // ViewGroups skip their own drawing by default; this flag turns that off.
        setWillNotDraw(false);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Saving and restoring to the count keeps the clip from affecting anything drawn on the
        // canvas afterwards.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        clipPath.reset();
        // Until the first size change the path is empty, which clips every child away.
        clipPath.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
    }
}

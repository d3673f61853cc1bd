/*
 * Clips its children to a rounded rectangle the size of the view. The path is rebuilt in
 * onSizeChanged and applied around the normal child drawing in dispatchDraw. A negative corner
 * radius is raised to 0.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import fm.shiyin.android.MainActivity;

public final class RoundedClipLayout extends FrameLayout {
    public final Path clipPath = new Path();
    public final float cornerRadius;

    public RoundedClipLayout(MainActivity activity, float cornerRadius) {
        super(activity);
        this.cornerRadius = Math.max(0, cornerRadius);
        setWillNotDraw(false);
    }

    @Override public final void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing after the children is not
        // clipped.
        canvas.restoreToCount(save);
    }

    @Override public final void onSizeChanged(int width, int height,
                                              int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius,
                cornerRadius, Path.Direction.CW);
    }
}

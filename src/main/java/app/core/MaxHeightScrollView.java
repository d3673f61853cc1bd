/*
 * ScrollView that limits its measured height to maxHeight.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView
extends ScrollView {
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED (mode 0) uses maxHeight directly, while other modes take the smaller of the
        // parent size and maxHeight; the result is passed on as AT_MOST (Integer.MIN_VALUE).
        // maxHeight starts at 0, which measures to zero height until it is set. Example: an exact
        // 800px parent with maxHeight 500 gives at most 500.
        int height = mode == 0 ? this.maxHeight : Math.min(size, this.maxHeight);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, Integer.MIN_VALUE));
    }
}

/*
 * Gives a view a rounded outline; MainActivity.dp turns radius into the value setRoundRect
 * takes.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import fm.shiyin.android.MainActivity;

// 按视图当前宽高生成圆角矩形轮廓，圆角半径运行期换算为像素。
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final MainActivity activity;
    public final float radius;
    public RoundedOutlineProvider(MainActivity activity, float radius) {
        this.activity = activity; this.radius = radius;
    }
    @Override
    public final void getOutline(View v, Outline o) {
        // Width and height are read on every call, so after a resize the outline follows once it
        // is recomputed.
        int w = v.getWidth(), h = v.getHeight();
        o.setRoundRect(0, 0, w, h, activity.dp((int) radius));
    }
}

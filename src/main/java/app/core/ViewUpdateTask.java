/*
 * Applies a single int to a view when run, choosing by mode between a progress dialog, a
 * horizontal scroll and a paged scroll.
 */
package app.core;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

import fm.shiyin.android.MainActivity;

// 按 mode 更新进度或滚动位置（见各 case 注释）。
public final class ViewUpdateTask implements Runnable {
    public final int mode;
    /**
     * Must match mode: 0 needs a ProgressDialog, 1 a HorizontalScrollView, any other value a
     * ScrollableView, or run throws ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final int value;
    public ViewUpdateTask(KeyEvent.Callback target, int value, int mode) { this.mode = mode; this.target = target; this.value = value; }
    @Override
    public final void run() {
        int i = value; KeyEvent.Callback v = target;
        switch (mode) {
            case 0: // setProgress(i)：进度对话框
                ((ProgressDialog) v).setProgress(i);
                break;
            case 1: // scrollTo(i, 0)：横向滚动
                { ((HorizontalScrollView) v).scrollTo(i, 0);
                  break; }
            default: // scrollTo(i * pageWidth, 0)：按页滚动
                { PagedScrollView rv = (PagedScrollView) v;
                  // Example: value 2 with pageWidth 1080 scrolls to x = 2160.
                  rv.scrollTo(i * rv.pageWidth, 0);
                  break; }
        }
    }
}

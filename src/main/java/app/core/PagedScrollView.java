/*
 * Horizontal scroller that moves in whole pages of pageWidth pixels and reports the chosen page to
 * the activity through the callback. Touch handling decides between horizontal paging and letting
 * the parent scroll vertically. A fling moves one page in its direction, and a release without a
 * fling snaps to the nearest page. flingInProgress links these: fling sets it, a new touch down
 * clears it, and release checks it before snapping. onMeasure keeps each page child as wide as the
 * viewport.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import fm.shiyin.android.MainActivity;

public final class PagedScrollView extends HorizontalScrollView {

    public OutgoingMessage pageCallback;
    public int pageWidth;
    public final int pageCount;
    public final int touchSlop;

    public float downX;
    public float downY;
    public boolean dragging;
    public boolean flingInProgress;

    public PagedScrollView(final MainActivity mainActivity, final int width, final int pageCount) {
        super(mainActivity);
        this.touchSlop = ViewConfiguration.get(mainActivity).getScaledTouchSlop();
        // Width and count are at least 1, so the page arithmetic never divides by zero and the
        // clamp in scrollToPage has a valid upper bound.
        this.pageWidth = Math.max(1, width);
        this.pageCount = Math.max(1, pageCount);
    }

    public final void scrollToPage(int n) {
        // Out-of-range pages are clamped to 0..pageCount-1. The clamped index is what gets stored
        // in pagePositions under the callback's text, the pager's key.
        n = Math.max(0, Math.min(n, this.pageCount - 1));
        this.smoothScrollTo(this.pageWidth * n, 0);
        final OutgoingMessage callback = this.pageCallback;
        if (callback != null) {
            callback.activity.pagePositions.put(callback.text, n);
        }
    }

    @Override
    public final void fling(final int n) {
        this.flingInProgress = true;
        // Positive velocity moves one page right from the page containing scrollX. Otherwise
        // scrollX is rounded up to a whole page and one is subtracted. With pageWidth 1000 and
        // scrollX 1500, forward gives 1 + 1 = 2 and backward gives 2499 / 1000 − 1 = 1.
        int n2;
        if (n > 0) {
            n2 = this.getScrollX() / this.pageWidth + 1;
        } else {
            final int scrollX = this.getScrollX();
            final int pageWidth = this.pageWidth;
            n2 = scrollX + pageWidth - 1;
            n2 = n2 / pageWidth - 1;
        }
        final int n3 = n2;
        this.scrollToPage(n3);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        final int actionMasked = motionEvent.getActionMasked();
        // Action 2 is ACTION_MOVE and 0 is ACTION_DOWN; other actions pass straight to the
        // superclass.
        switch (actionMasked) {
            case 2: {
                // Once a direction is decided it holds until the next down event.
                if (this.dragging) {
                    break;
                }
                final float abs = Math.abs(motionEvent.getX() - this.downX);
                final float abs2 = Math.abs(motionEvent.getY() - this.downY);
                // Horizontal movement past the touch slop that is at least as large as the
                // vertical claims the gesture for paging, and the parent stays blocked from
                // intercepting.
                if (abs > this.touchSlop && abs >= abs2) {
                    this.dragging = true;
                    break;
                }
                // Vertical movement must pass the slop and be more than twice the horizontal;
                // movement between the two tests decides nothing until a later move event.
                if (abs2 > this.touchSlop && abs2 > abs * 2.0f) {
                    this.dragging = true;

                    // Mostly vertical movement: let the parent take over
                    final ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                break;
            }
            case 0: {
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.dragging = false;
                this.flingInProgress = false;

                final ViewParent parent2 = this.getParent();
                if (parent2 != null) {
                    // Blocking the parent on down keeps an enclosing scroller from taking the
                    // gesture before its direction is known.
                    parent2.requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measured width minus horizontal padding becomes the new page width whenever it is
        // positive and has changed.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
        if (width > 0 && width != this.pageWidth) {
            this.pageWidth = width;

            final ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
            if (viewGroup != null) {
                // Child widths are set before super.onMeasure so the new page width applies in
                // this same pass; width is reused here as the loop index.
                for (width = 0; width < viewGroup.getChildCount(); ++width) {
                    viewGroup.getChildAt(width).getLayoutParams().width = this.pageWidth;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // The superclass runs first, so a fling it starts on release has already set
        // flingInProgress when the check below runs.
        final boolean onTouchEvent = super.onTouchEvent(motionEvent);
        final int actionMasked = motionEvent.getActionMasked();
        switch (actionMasked) {
            // 1 is ACTION_UP and 3 is ACTION_CANCEL.
            case 1:
            case 3: {
                if (!this.flingInProgress) {
                    // Snap to the nearest page
                    final int scrollX = this.getScrollX();
                    final int pageWidth = this.pageWidth;
                    // Adding half a page rounds to the nearest page: with pageWidth 1000, scrollX
                    // 1400 gives page 1 and scrollX 1500 gives page 2.
                    this.scrollToPage((pageWidth / 2 + scrollX) / pageWidth);
                }

                final ViewParent parent = this.getParent();
                if (parent != null) {
                    // The parent may intercept again once the gesture ends, whether or not a fling
                    // ran.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        return onTouchEvent;
    }
}

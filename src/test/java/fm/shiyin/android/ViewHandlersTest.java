/*
 * Robolectric tests that start MainActivity and drive its home-screen views directly: synthetic
 * swipes on the player, window insets dispatched to the content column, a fling on the home pager
 * across activity recreation, and detaching and reattaching the content view. Each test gets its
 * activity from the MainActivityTest helpers and idles the main looper before reading sizes that
 * depend on layout.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.core.graphics.Insets;

import app.core.StarfieldDrawable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The views' own handlers, run from MainActivity's home screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewHandlersTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sends down, two moves and up at the view's horizontal centre, 10 ms apart; from 20 to 80 the
     * y values are 20, 50, 80, 80, so the up adds no distance. Each event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void swipe(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float[] path = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10L, actions[i], view.getWidth() / 2f, path[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aSwipeDownOnThePlayerCollapsesItAndASwipeUpExpandsIt() throws Exception {
        MainActivity activity = MainActivityTest.start();
        View player = (View) activity.playerDetails.getParent();
        // A 20 dp drag must leave the details showing while the 60 dp drag below hides them, so
        // the collapse distance lies between the two.
        swipe(player, activity.dp(20), activity.dp(20) + activity.dp(20));
        assertEquals(View.VISIBLE, activity.playerDetails.getVisibility());
        swipe(player, activity.dp(20), activity.dp(20) + activity.dp(60));
        assertEquals(View.GONE, activity.playerDetails.getVisibility());
        // Dragging upward 60 dp, from dp(60) to the top, brings the details back.
        swipe(player, activity.dp(60), 0);
        assertEquals(View.VISIBLE, activity.playerDetails.getVisibility());
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    public void theSystemBarsInsetsPadTheHomeScreenAndItsWidthIsCapped() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.contentView).getChildAt(0);
        View player = (View) activity.playerDetails.getParent();
        // Insets are left 10, top 40, right 20, bottom 60 pixels, all distinct so a side mixed up
        // with another fails.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 40, 20, 60)).build();
        ViewCompat.dispatchApplyWindowInsets(column, insets);
        // Each side is the column's own 16 dp padding plus that side's inset, e.g. left = dp(16) +
        // 10.
        assertEquals(activity.dp(16) + 10, column.getPaddingLeft());
        assertEquals(activity.dp(16) + 40, column.getPaddingTop());
        assertEquals(activity.dp(16) + 20, column.getPaddingRight());
        // The bottom inset goes to the player at the bottom, not to the column.
        assertEquals(activity.dp(12), column.getPaddingBottom());
        assertEquals(60, player.getPaddingBottom());
        // Layout runs only once the looper idles; on this 1000 dp wide screen the column is capped
        // at 720 dp.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.dp(720), column.getWidth());
        // The plan cards (会员, then its positive button) stand side by side, each 80 % of the
        // row's visible width, at most 420 dp.
        MembershipTest.showPlans(activity);
        ShadowLooper.idleMainLooper();
        View card = (View) MainActivityTest.findInDialog("年度 Pro 会员  ¥98 / 年").getParent();
        HorizontalScrollView row = (HorizontalScrollView) card.getParent().getParent();
        // The card's share is taken of the row's width without its padding.
        int visible = row.getWidth() - row.getPaddingLeft() - row.getPaddingRight();
        // Guards against a zero-wide row, which would make the expected width 0 and the check
        // meaningless.
        assertTrue(visible > 0);
        // For a visible width of 500 px the card is 400 px unless dp(420) is smaller.
        assertEquals(Math.min(Math.round(visible * 0.8f), activity.dp(420)), card.getWidth());
    }

    @Test
    public void aFlingTurnsTheHomeScreenToItsNextPageAndARecreatedScreenShowsThatPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        MainActivityTest.settle(activity);
        // A positive velocity turns to page 1, which the activity records under "home".
        activity.homePager.fling(1000);
        assertEquals(Integer.valueOf(1), activity.pagePositions.get("home"));
        controller.recreate();
        MainActivity recreated = controller.get();
        MainActivityTest.settle(recreated);
        // A scroll of exactly one page width means the recreated pager reopened on page 1.
        assertEquals(recreated.homePager.pageWidth, recreated.homePager.getScrollX());
    }

    @Test
    public void theStarfieldRunsWhileTheScreenIsInItsWindowAndTheVisualiserStopsOnceItLeaves() throws Exception {
        MainActivity activity = MainActivityTest.start();
        StarfieldDrawable starfield = (StarfieldDrawable) activity.contentView.getBackground();
        // The starfield is drawn once into an offscreen bitmap of the content view's size before
        // the view is detached.
        starfield.draw(new Canvas(Bitmap.createBitmap(activity.contentView.getWidth(), activity.contentView.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup window = (ViewGroup) activity.contentView.getParent();
        window.removeView(activity.contentView);
        // Leaving the window stops the starfield and deactivates the visualiser; coming back
        // restarts only the starfield.
        assertFalse(starfield.isRunning());
        assertFalse(activity.visualiserView.isActivated());
        window.addView(activity.contentView);
        assertTrue(starfield.isRunning());
    }
}

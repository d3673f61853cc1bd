/*
 * Tests MainActivity's dispatchers by driving its views and dialogs the way a user would and then
 * checking the activity's fields. The tests cover the drawer's items, key navigation in a list
 * dialog, the home and player buttons, the text pages, the check made before a stream first plays,
 * and the NetEase save row. Each test starts through MainActivityTest.start or
 * RecognitionTest.recognising, with the StandIn rule around it. Helpers from MainActivityTest,
 * PlaybackTest and RecognitionTest find views by their text and wait for results that arrive off
 * the main thread.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.MusicPlatform;

import stubs.Streams;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The home screen's and the player's dispatchers. */
@RunWith(RobolectricTestRunner.class)
public class DispatchersTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /** Job 2: the drawer (MainMenuClickListener) opens the home's sections, the account and the settings page. */
    @Test
    public void theDrawerOpensTheSectionsAndPages() throws Exception {
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.click(activity.contentView, "☰");
        assertEquals(View.VISIBLE, activity.drawerView.getVisibility());
        MainActivityTest.click(activity.drawerView, "搜索");
        // Choosing an item closes the drawer again.
        assertEquals(View.GONE, activity.drawerView.getVisibility());
        assertTrue(activity.searchInput.hasFocus());

        MainActivityTest.click(activity.contentView, "☰");
        MainActivityTest.click(activity.drawerView, "账户");
        assertEquals("拾音 FM 账户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        MainActivityTest.click(activity.contentView, "☰");
        MainActivityTest.click(activity.drawerView, "设置");
        // Settings set the current page to 7. The text pages in
        // theClickDispatchersPagesOpenAndClose leave it at 0 once they are closed.
        assertEquals(7, activity.currentPage);
        assertEquals("音乐服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Job 3: in a list dialog, up and down move the selection and space chooses it. */
    @Test
    public void keysMoveTheSelectionAndSpaceConfirms() throws Exception {
        MainActivity activity = MainActivityTest.start();
        activity.timerButton.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP}) {
            // Each key is sent as a down and an up event, like a real press. The selection must
            // move once per press, from 0 to 1, 2, 3 and back to 2.
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(2, activity.selectionIndex);
        // Space is sent as a key-down only.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        ShadowLooper.idleMainLooper();
        // The field holds the timer's end time in epoch milliseconds, so subtracting now gives the
        // time left. The item at index 2 must be the 60-minute one, and the lower bound allows up
        // to a minute to pass before this line runs.
        long left = activity.timerPresets.selectedMinutes - System.currentTimeMillis();
        assertTrue(left > 59 * 60_000L && left <= 60 * 60_000L);
    }

    /** Job 1: home-screen and player buttons through the click dispatcher (MainActivityClickListener; the others run in their areas' tests). */
    @Test
    public void theHomeAndPlayerButtonsRunTheirCases() throws Exception {
        MainActivity activity = MainActivityTest.start();
        PlaybackTest.playRow(activity, 0);
        MainActivityTest.click(activity.contentView, "收藏当前电台");
        assertTrue(activity.isFavorite(activity.currentStation));
        MainActivityTest.click(activity.contentView, "收起");
        assertEquals(View.GONE, activity.playerDetails.getVisibility());
        activity.nowPlayingView.performClick();
        assertEquals(View.VISIBLE, activity.playerDetails.getVisibility());
        // Filtering by the playing station's own name must leave fewer rows than there are
        // stations; clearing the filter restores every row.
        activity.filterInput.setText(activity.currentStation.name);
        assertTrue(activity.stationListView.getChildCount() < activity.stations.size());
        MainActivityTest.click(activity.contentView, "清除筛选");
        assertEquals(activity.stations.size(), activity.stationListView.getChildCount());
        activity.searchInput.setText("爵士");
        MainActivityTest.click(activity.contentView, "🔍");
        ShadowLooper.idleMainLooper();
        // Submitting a search empties the input and leaves the focus on it.
        assertEquals("", activity.searchInput.getText().toString());
        assertTrue(activity.searchInput.hasFocus());
    }

    /** Job 2: the click dispatcher's pages (MainActivityClickListener): login, about with the app's name and version, the text pages' placeholders. */
    @Test
    public void theClickDispatchersPagesOpenAndClose() throws Exception {
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.click(activity.contentView, "☰");
        MainActivityTest.click(activity.drawerView, "登录");
        assertEquals("拾音 FM 账户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        String[] titles = {"关于", "隐私政策", "用户协议", "会员服务协议", "帮助"};
        // The about text must show the app's name and version 1.0. The other four pages are read
        // from string resources, so the test follows any change to them.
        String[] texts = {"拾音 FM\n版本 1.0", activity.getString(R.string.page_policy), activity.getString(R.string.page_agreement),
                activity.getString(R.string.page_service_agreement), activity.getString(R.string.page_help)};
        for (int i = 0; i < titles.length; i++) {
            MainActivityTest.click(activity.drawerView, titles[i]);
            AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(titles[i], shadowOf(page).getTitle().toString());
            assertEquals(texts[i], shadowOf(page).getMessage().toString());
            // Closing a page through its positive button must also return the current page to 0.
            MainActivityTest.press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(page.isShowing());
            assertEquals(0, activity.currentPage);
        }
    }

    /** Job 6: a stream not played yet is checked first; refused, the failure's hint shows and nothing plays; served, it plays. */
    @Test
    public void aStreamNotPlayedYetIsCheckedFirst() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The refusal is set before the row is clicked, so the very first stream check fails.
        Streams.refuse(1);
        activity.stationListView.getChildAt(0).performClick();
        PlaybackTest.waitFor("the failure", () -> activity.playbackInfoView.getText().toString().contains("播放失败，检查网络或换个电台"));
        assertNull(activity.player.getCurrentMediaItem());
        assertFalse(activity.player.isPlaying());
        // A refused check leaves the retry count at 0 and loads no media item.
        assertEquals(0, activity.retryCount);

        // Playing the same row afterwards succeeds and clears the failure hint.
        PlaybackTest.playRow(activity, 0);
        assertFalse(activity.playbackInfoView.getText().toString().contains("播放失败"));
    }

    /** ItemClickListener2 on the NetEase sheet's save row: a song that NetEase has only as a trial is searched on its web, not saved. */
    @Test
    public void aSongThatNetEaseHasOnlyAsATrialIsSearchedOnItsWeb() throws Exception {
        MainActivity activity = RecognitionTest.recognising(1);
        PlaybackTest.waitFor("the NetEase song", () -> activity.platformEntries.containsKey(MusicPlatform.NETEASE));
        MainActivityTest.installBrowser(activity);
        MainActivityTest.click(activity.platformRow, "网易云音乐");
        MainActivityTest.clickInDialog("添加到红心");
        // URLEncoder turns the space between title and artist into '+', so the prefix matches only
        // the exact encoding the app builds.
        String search = "https://music.163.com/#/search/m/?s=" + URLEncoder.encode("纸飞机的午后 周思涵", StandardCharsets.UTF_8);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(search));
    }
}

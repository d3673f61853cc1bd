/*
 * Exercises the full player's live comments, the playback service's listener reports and the
 * player's recovery, with PlaybackTest.waitFor polling for each asynchronous result. Comments that
 * another identity posts through StationStore must appear as moving bubbles in the player's lanes.
 * A comment sent from the player must join the kept list, move the poll cursor and be stored once.
 * Closing the player, destroying the screen or turning comments off must stop the poll. Listener
 * counts are read from a separate probe device. The last two tests stall the audio output and
 * refuse streams, then check the player reset and the retry messages and count.
 */
package fm.shiyin.android;

import static fm.shiyin.android.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.media3.common.Player;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ChatMessage;
import app.core.SourceKey;
import app.core.StationInfo;
import app.core.StationStore;
import app.core.TrackEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Streams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Live comments, listener presence and playback recovery, on the stand-in backend and streams. */
@RunWith(RobolectricTestRunner.class)
public class LiveCommentsTest {
    /**
     * Public and annotated with Rule, so JUnit applies it around every test here.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** The station's listeners as the backend counts them, asked by another device. */
    private static int listeners(String station) {
        try {
            // Asks through a fresh StationStore under a separate probe device id, so this probe
            // counts itself too. Any exception returns -1, which keeps a waitFor loop polling
            // instead of ending the test.
            return new StationStore(2).fetchMessages(0, station, "probe-device").listenerCount;
        } catch (Exception exception) {
            return -1;
        }
    }

    /** Another listener's comment on the station. */
    private static void comment(String station, String text) throws Exception {
        // Posts under a different source key, so the comment reaches the activity as someone
        // else's and arrives through its normal poll.
        new StationStore(2).postMessage(StationStore.identityJson(station, new SourceKey("other", "other-device"))
                .put("type", "text").put("content", text));
    }

    /** Recognised (Pro, test-only), its lyric line opens the full player. */
    private static MainActivity fullPlayer() throws Exception {
        MainActivity activity = RecognitionTest.recognising(0);
        // The lyric line becomes visible once recognition has produced a result, and only then
        // does clicking it open the full player dialog.
        waitFor("the lyric line", () -> activity.lyricLineView.getVisibility() == View.VISIBLE);
        activity.lyricLineView.performClick();
        assertTrue(activity.fullPlayerDialog.isShowing());
        return activity;
    }

    /** True when a bubble with the text crosses a lane of the full player. */
    private static boolean crossing(MainActivity activity, String text) {
        // Entries are cast to TrackEntry. A bubble counts only if its text matches, its container
        // is one of commentLanes, and its view is still attached to that container, so a bubble
        // already removed does not count.
        for (Object entry : activity.floatingComments) {
            TrackEntry bubble = (TrackEntry) entry;
            if (text.equals(((TextView) bubble.view).getText().toString()) && activity.commentLanes.contains(bubble.container)
                    && bubble.view.getParent() == bubble.container) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStationsCommentsCrossTheFullPlayerNewerOnesAdded() throws Exception {
        MainActivity activity = fullPlayer();
        String station = activity.currentStation.id;
        comment(station, "第一条");
        waitFor("the first comment", () -> crossing(activity, "第一条"));
        assertEquals("1 人在听", activity.listenerCountView.getText().toString());
        TrackEntry first = (TrackEntry) activity.floatingComments.get(0);
        // The starting translation is recorded so that the next wait can show the bubble moving
        // left as its X translation decreases.
        float start = first.view.getTranslationX();
        waitFor("the bubble moving", () -> first.view.getTranslationX() < start);

        comment(station, "第二条");
        waitFor("the second comment", () -> crossing(activity, "第二条"));
        // The kept list holds both comments in arrival order, and pageCursor equals the newer
        // comment's id.
        List<ChatMessage> kept = (List<ChatMessage>) activity.pageItems.items;
        assertEquals(2, kept.size());
        assertEquals(kept.get(1).messageId, activity.pageCursor);
        // Closing the player (DismissAction 1) stops the poll and the bubbles, and the sheet's state goes.
        activity.fullPlayerDialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertNull(activity.commentHandler);
        assertTrue(activity.floatingComments.isEmpty());
        assertFalse(activity.sheetActive);
        assertTrue(activity.sheetItems.isEmpty());
    }

    @Test
    public void aDestroyedScreensCommentPollAndWatchdogStop() throws Exception {
        MainActivity activity = fullPlayer();
        waitFor("the first poll", () -> "1 人在听".equals(activity.listenerCountView.getText().toString()) && !activity.pageLoading);
        // The watchdog runnable is captured before destroy so that its removal from
        // watchdogHandler can be checked afterwards.
        Runnable watchdog = activity.ticker;
        activity.onDestroy();
        // The next poll would queue its fetch on the worker shut down at destroy.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(activity.commentHandler);
        assertFalse(activity.watchdogHandler.hasCallbacks(watchdog));
    }

    @Test
    public void aSentCommentCrossesThePlayerAndTheServersRefusalShows() throws Exception {
        MainActivity activity = fullPlayer();
        // The "发弹幕" control is found by its text in the full player's window; AccountsTest.answer
        // then fills the prompt it opens with the comment.
        MainActivityTest.click(activity.fullPlayerDialog.getWindow().getDecorView(), "发弹幕");
        ShadowLooper.idleMainLooper();
        AccountsTest.answer(activity, "好听！");
        waitFor("the sent comment", () -> crossing(activity, "好听！"));
        // Kept with the station's comments, the poll's cursor past it (TrackRunnable 1).
        assertEquals(((ChatMessage) activity.pageItems.items.get(0)).messageId, activity.pageCursor);
        // A probe fetch from another device shows that the backend stored exactly one message.
        assertEquals(1, new StationStore(2).fetchMessages(0, activity.currentStation.id, "probe-device").messages.size());

        MainActivityTest.click(activity.fullPlayerDialog.getWindow().getDecorView(), "发弹幕");
        ShadowLooper.idleMainLooper();
        // 51 characters is one more than the limit of 50 named in the toast; the stored count
        // staying at 1 shows that nothing was saved.
        AccountsTest.answer(activity, "长".repeat(51));
        waitFor("the refusal", () -> "弹幕太长了，最多 50 个字".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new StationStore(2).fetchMessages(0, activity.currentStation.id, "probe-device").messages.size());
    }

    @Test
    public void theSwitchTurnsCommentsOffAndTheSettingStays() throws Exception {
        MainActivity activity = fullPlayer();
        comment(activity.currentStation.id, "开着");
        waitFor("the comment", () -> crossing(activity, "开着"));
        activity.danmakuSwitch.performClick();
        // The switch sets the field and the danmaku_enabled preference together, drops the comment
        // handler and the bubbles, and replaces the count line with "弹幕已关闭".
        assertFalse(activity.danmakuEnabled);
        assertFalse(activity.prefs.getBoolean("danmaku_enabled", true));
        assertNull(activity.commentHandler);
        assertTrue(activity.floatingComments.isEmpty());
        assertEquals("弹幕已关闭", activity.listenerCountView.getText().toString());

        // A second activity reads the saved preference, so it starts with comments off.
        MainActivity restarted = MainActivityTest.start();
        assertFalse(restarted.danmakuEnabled);
        // Turning the switch back on in the first activity writes true and resumes comments, and
        // the earlier comment must cross the player again.
        activity.danmakuSwitch.performClick();
        assertTrue(activity.prefs.getBoolean("danmaku_enabled", false));
        waitFor("the comment again", () -> crossing(activity, "开着"));
    }

    @Test
    public void presenceIsReportedForThePlayingStationWhileTheServiceRuns() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The service is only created, not started or bound; playing row 0 is then enough for this
        // device's report to count.
        ServiceController<ShiyinPlaybackService> service = Robolectric.buildService(ShiyinPlaybackService.class).create();
        StationInfo station = PlaybackTest.playRow(activity, 0);
        // This device (the service's report) and the probe.
        waitFor("the presence report", () -> listeners(station.id) == 2);
        service.destroy();
        // After destroy the count has to fall back to 1, the probe alone, which shows that the
        // reports stop with the service.
        waitFor("the reports to stop", () -> listeners(station.id) == 1);
    }

    @Test
    public void anAudioOutputThatHangsIsResetAndPlaysAgain() throws Exception {
        MainActivity activity = MainActivityTest.start();
        PlaybackTest.playRow(activity, 0);
        // The player is kept so that the reset can be detected by identity, when activity.player
        // becomes a different object.
        Player hung = activity.player;
        List<String> shown = new ArrayList<>();
        // The watcher records every text the info line shows, because the reset message is gone by
        // the time of the final check.
        activity.playbackInfoView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) { shown.add(text.toString()); }
            @Override public void afterTextChanged(Editable text) { }
        });
        // stalled is a static flag, so it is cleared in finally; a timed-out wait then cannot
        // leave later tests with a stalled output.
        RealTimeAudioTrack.stalled = true;
        try {
            waitFor("the reset", () -> activity.player != hung);
        } finally {
            RealTimeAudioTrack.stalled = false;
        }
        // The watchdog's reset: a new player in the session, its message on the info line meanwhile.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("检测到模拟器音频输出异常，正在重置通道...")));
        assertFalse(activity.playbackManager.isReleased());
        // Compared by identity, to show that the session holds the very player object the activity
        // now uses.
        assertTrue(activity.playbackManager.getSession().getPlayer() == activity.player);
        waitFor("playing again", () -> activity.player.isPlaying());
        assertFalse(activity.playbackInfoView.getText().toString().contains("检测到模拟器音频输出异常"));
    }

    @Test
    public void aFailingStreamIsRetriedUntilItPlaysAndAfterFiveRetriesTheFailureShows() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Played once, the stream has passed its check (MainActivity.playStation) before it breaks.
        PlaybackTest.playRow(activity, 0);
        // While the stream refuses, the click shows retry "1/5" and then plays once the refusals
        // end; success puts retryCount back at 0.
        Streams.refuse(2);
        activity.stationListView.getChildAt(0).performClick();
        waitFor("the first retry", () -> activity.playbackInfoView.getText().toString().contains("正在重新连接（1/5）…"));
        waitFor("playing", () -> activity.player.isPlaying());
        assertEquals(0, activity.retryCount);
        assertFalse(activity.playbackInfoView.getText().toString().contains("正在重新连接"));

        // A stream that stays down: five retries, then the hint.
        Streams.refuse(100);
        activity.stationListView.getChildAt(0).performClick();
        waitFor("the fifth retry", () -> activity.playbackInfoView.getText().toString().contains("正在重新连接（5/5）…"));
        waitFor("the failure", () -> activity.playbackInfoView.getText().toString().contains("播放失败，检查网络或换个电台"));
        assertFalse(activity.playbackInfoView.getText().toString().contains("正在重新连接"));
        assertEquals(0, activity.retryCount);
        assertFalse(activity.player.isPlaying());
    }
}

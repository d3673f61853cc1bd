package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;
import androidx.media3.session.SessionToken;

import app.core.PlaybackManager;
import app.core.StationHistory;
import app.core.StationInfo;
import app.core.TimedEntry;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Playback, from MainActivity, on the streams of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Set only by connect; stays null in tests that never bind the service, and the session test
     * clears it after destroying the service itself.
     */
    private ServiceController<ShiyinPlaybackService> service;
    private MediaController controller;

    /**
     * Releases the controller before destroying the service it is bound to; each step is skipped
     * when the field is null, so tests that never connected, or already destroyed the service, do
     * nothing here.
     */
    @After
    public void tearDown() {
        if (controller != null) controller.release();
        if (service != null) service.destroy();
    }

    /**
     * The player and the session work on their own threads, whose timed work waits for Robolectric's
     * clock: it moves on with the real one here. 60 s leaves room for a busy machine (the stand-in
     * catalog makes its references when the first server starts).
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real clock, not Robolectric's, because the player's threads
        // advance in real time.
        long deadline = System.currentTimeMillis() + 60_000;
        // The condition is checked before any idling, so one that already holds returns at once
        // without running queued main-thread work.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round runs 10 ms of main-looper work, such as posted callbacks and timed ticks,
            // then sleeps 10 real ms so the other threads can progress.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The condition is evaluated once more, so one that turns true right at the deadline still
        // passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Taps a station's row of the station list: it plays. */
    static StationInfo playRow(MainActivity activity, int index) throws Exception {
        // Relies on the rows being in the same order as activity.stations, which the home-screen
        // test checks by comparing their counts.
        activity.stationListView.getChildAt(index).performClick();
        waitFor("playing", () -> activity.player.isPlaying());
        return activity.stations.get(index);
    }

    @Test
    public void playPauseAndSwitchStations() throws Exception {
        MainActivity activity = MainActivityTest.start();
        StationInfo first = playRow(activity, 0);
        assertEquals(first, activity.currentStation);
        assertEquals(first.id, activity.player.getCurrentMediaItem().mediaId);
        assertEquals("暂停", activity.playButton.getText().toString());
        assertEquals(first.name, activity.nowPlayingView.getText().toString());
        assertTrue(activity.playbackInfoView.getText().toString().contains("播放列表 " + activity.stations.size()));

        // The same button pauses and resumes; its label alternates between 暂停 and 播放.
        activity.playButton.performClick();
        waitFor("paused", () -> !activity.player.isPlaying());
        assertEquals("播放", activity.playButton.getText().toString());
        activity.playButton.performClick();
        waitFor("playing again", () -> activity.player.isPlaying());

        activity.nextButton.performClick();
        // Identity comparison: next moves currentStation from index 0 to the StationInfo at index
        // 1, and prev returns it to the first one.
        waitFor("the next station", () -> activity.player.isPlaying() && activity.currentStation == activity.stations.get(1));
        assertEquals(activity.stations.get(1).id, activity.player.getCurrentMediaItem().mediaId);
        activity.prevButton.performClick();
        waitFor("the previous station", () -> activity.player.isPlaying() && activity.currentStation == first);
    }

    /** Robolectric binds no service by itself: the controller gets the binder the service's own onBind returns. */
    private MediaController connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only create runs, without start; the binder then comes from the service's own onBind for
        // the session-service action.
        service = Robolectric.buildService(ShiyinPlaybackService.class).create();
        ComponentName component = new ComponentName(app, ShiyinPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.get().onBind(new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)));
        // buildAsync completes on the session's threads, so the future is polled through waitFor
        // rather than blocked on.
        ListenableFuture<MediaController> future = new MediaController.Builder(app, new SessionToken(app, component)).buildAsync();
        waitFor("the controller", future::isDone);
        controller = future.get();
        return controller;
    }

    private SessionResult send(String action) throws Exception {
        // Custom commands carry no arguments; after the wait the future is already done, so the 1
        // s timeout on get never waits.
        ListenableFuture<SessionResult> future = controller.sendCustomCommand(new SessionCommand(action, Bundle.EMPTY), Bundle.EMPTY);
        waitFor(action, future::isDone);
        return future.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void theSessionsNotificationAndButtonsReachTheApp() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Starting the activity itself starts the playback service.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ShiyinPlaybackService.class.getName(), started.getComponent().getClassName());
        MediaController controller = connect();
        assertTrue(service.get().isSessionAdded(activity.playbackManager.getSession()));
        assertEquals("shiyin_fm_playback", activity.playbackManager.getSession().getId());

        StationInfo station = playRow(activity, 0);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The media notification is posted asynchronously under id 1001, once playback begins.
        waitFor("the media notification", () -> shadowOf(notifications).getNotification(1001) != null);
        Notification notification = shadowOf(notifications).getNotification(1001);
        assertEquals("shiyin_fm_playback", notification.getChannelId());
        // The custom layout puts the favourite heart at position 0 and recognition at position 1.
        List<CommandButton> layout = controller.getCustomLayout();
        assertEquals("收藏", layout.get(0).displayName);
        assertEquals(R.drawable.ic_favorite_border, layout.get(0).iconResId);
        assertEquals("识曲", layout.get(1).displayName);
        assertEquals(R.drawable.ic_graphic_eq, layout.get(1).iconResId);

        // The heart favourites the playing station, and the session's heart fills.
        assertEquals(SessionResult.RESULT_SUCCESS, send("ACTION_TOGGLE_FAVORITE").resultCode);
        // The activity's favourite and the session's filled-heart icon update separately, so each
        // has its own wait.
        waitFor("the favourite", () -> activity.isFavorite(station));
        waitFor("the filled heart", () -> controller.getCustomLayout().get(0).iconResId == R.drawable.ic_favorite);
        // Recognise without Pro: the gate's refusal shows and no recognition starts.
        assertEquals(SessionResult.RESULT_SUCCESS, send("ACTION_START_RECOGNITION").resultCode);
        // Without Pro the command still succeeds; the gate's refusal sets recognitionBlocked, and
        // its described reason becomes the toast.
        waitFor("the refusal", () -> activity.recognitionBlocked);
        assertEquals(activity.recognitionBlockReason.describe(), ShadowToast.getTextOfLatestToast());
        // The controllers' next button (the notification's) switches the station.
        assertTrue(controller.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT));
        controller.seekToNext();
        waitFor("the next station", () -> activity.currentStation == activity.stations.get(1) && activity.player.isPlaying());

        // The field is cleared so tearDown does not destroy the service a second time.
        service.destroy();
        service = null;
        assertTrue(PlaybackManager.instance == null || PlaybackManager.instance.isReleased());
    }

    @Test
    public void volumeRecentStationsAndTheirLimitAcrossARestart() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // fromUser true at progress 40 sets volume 40/100 = 0.4; the fromUser false change to 90
        // that follows leaves it at 0.4.
        shadowOf(activity.volumeBar).getOnSeekBarChangeListener().onProgressChanged(activity.volumeBar, 40, true);
        assertEquals(0.4f, activity.player.getVolume(), 0.001f);
        shadowOf(activity.volumeBar).getOnSeekBarChangeListener().onProgressChanged(activity.volumeBar, 90, false);
        assertEquals(0.4f, activity.player.getVolume(), 0.001f);

        StationInfo first = playRow(activity, 0);
        StationInfo second = playRow(activity, 1);
        // Playing 0, 1, 0 leaves two entries with the first station at index 0, so replaying a
        // station moves it to the front rather than adding a duplicate.
        playRow(activity, 0);
        List<TimedEntry> recent = (List<TimedEntry>) activity.recentStations.entries;
        assertEquals(2, recent.size());
        assertEquals(first, recent.get(0).authRecord);
        assertEquals(second, recent.get(1).authRecord);
        assertEquals(first.name, ((android.widget.TextView) activity.recentStationsView.getChildAt(0)).getText().toString());

        // A restart reads the history back, still capped at 20 stations.
        for (int i = 0; i < 25; i++) {
            // Timestamps 0 to 24 are used here; 25 new stations plus the two already present
            // exceed the cap.
            activity.recentStations.addStation(new StationInfo("id" + i, "电台 " + i, "http://example.com/" + i, "", "", "", "", "", "", "", 0, false), i);
        }
        // The history is written explicitly, and start builds a fresh activity that reads it back.
        activity.saveRecentStations();
        MainActivity restarted = MainActivityTest.start();
        StationHistory restored = restarted.recentStations;
        assertEquals(20, ((List<TimedEntry>) restored.entries).size());
        // Adding one more station at the cap keeps 20 entries.
        restored.addStation(first, 99);
        assertEquals(20, ((List<TimedEntry>) restored.entries).size());
        // The recent-stations view holds one child more than the 20 entries.
        assertEquals(21, restarted.recentStationsView.getChildCount());
    }

    @Test
    public void sleepTimerPresetsCustomMinutesAndExpiry() throws Exception {
        MainActivity activity = MainActivityTest.start();
        activity.timerButton.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The timer menu has six items: item 1 sets 30 minutes, item 4 asks for custom minutes and
        // item 5 cancels.
        assertEquals(6, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // selectedMinutes holds an end time in epoch milliseconds, since subtracting the current
        // time leaves the remaining span, here just under 30 minutes.
        long left = activity.timerPresets.selectedMinutes - System.currentTimeMillis();
        assertTrue(left > 29 * 60_000L && left <= 30 * 60_000L);
        // The next tick, a moment later: a tick in the very millisecond of the choice would still show 30:00.
        Thread.sleep(5);
        // One second of looper time lets the countdown tick fire, which shows something like
        // 29:59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.timerButton.getText().toString().startsWith("定时 29:5"));

        // Cancelling clears it.
        activity.timerButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertNull(activity.timerPresets.selectedMinutes);
        assertEquals("定时", activity.timerButton.getText().toString());

        // Custom minutes: nonsense changes nothing; 0.001 min runs out and stops the player.
        playRow(activity, 0);
        // "abc" and "0" are rejected and leave the timer unset; "0.001" minutes is 60 ms, so the
        // timer is set.
        for (String typed : new String[] {"abc", "0", "0.001"}) {
            activity.timerButton.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
            AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(custom).getView()).setText(typed);
            custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            if (!typed.equals("0.001")) {
                assertNull(activity.timerPresets.selectedMinutes);
            }
        }
        assertNotNull(activity.timerPresets.selectedMinutes);
        // Sleeping 100 ms takes the real clock past that 60 ms end, so the next looper tick finds
        // the timer expired, clears it and stops the player.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.timerPresets.selectedMinutes);
        // Expiry leaves the player idle, not merely paused, and the button back at 播放.
        waitFor("stopped", () -> activity.player.getPlaybackState() == Player.STATE_IDLE && !activity.player.isPlaying());
        assertEquals("播放", activity.playButton.getText().toString());
    }

    @Test
    public void visualiserBarsMoveWhilePlayingAndMirror() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Height of a bar before playback, used as the flat baseline; no bar task runs until
        // something plays.
        int flat = activity.leftBars.get(0).getLayoutParams().height;
        assertNull(activity.barTask);
        playRow(activity, 0);
        waitFor("the bars", () -> {
            // Each poll runs 100 ms of looper time so the bar animation gets ticks to move.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = 0; i < activity.leftBars.size(); i++) {
                if (activity.leftBars.get(i).getLayoutParams().height != flat) return true;
            }
            return false;
        });
        for (int i = 0; i < activity.leftBars.size(); i++) {
            // The right bars mirror the left ones, equal in height index by index.
            assertEquals(activity.leftBars.get(i).getLayoutParams().height, activity.rightBars.get(i).getLayoutParams().height);
        }
        activity.playButton.performClick();
        waitFor("paused", () -> !activity.player.isPlaying());
        // Pausing clears the bar task while the bars stay visible.
        assertNull(activity.barTask);
        assertEquals(View.VISIBLE, activity.leftBars.get(0).getVisibility());
        assertNotEquals(0, activity.leftBars.size());
    }
}

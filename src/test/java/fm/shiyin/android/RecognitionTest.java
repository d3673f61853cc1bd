package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AccountSessionStore;
import app.core.ActivityHolder2;
import app.core.LrcParser;
import app.core.MatchSettings;
import app.core.MetadataEnrichTask;
import app.core.MusicPlatform;
import app.core.RecognitionTask;
import app.core.StationInfo;
import app.core.TrackInfo;
import app.core.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.Insights;

import java.util.concurrent.TimeUnit;

/** Song recognition, from MainActivity, on the stand-in's streams and catalog. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /** Test-only: the membership that a paid order would give (the billing stand-in never pays). */
    static void becomePro(MainActivity activity) {
        becomePro(activity.prefs);
    }

    static void becomePro(SharedPreferences prefs) {
        long now = System.currentTimeMillis();
        new UserDataStore(5, new AccountSessionStore(prefs)).saveMembership(new MatchSettings(4, now + 86_400_000L, now, "test-paid"));
    }

    /** Started, Pro (test-only), playing the station list's row and recognising its song. */
    static MainActivity recognising(int row) throws Exception {
        MainActivity activity = MainActivityTest.start();
        becomePro(activity);
        PlaybackTest.playRow(activity, row);
        activity.startRecognition(true);
        return activity;
    }

    @Test
    public void recognisesTheSongOnThePlayingStationThenFindsItsLyrics() throws Exception {
        MainActivity activity = MainActivityTest.start();
        becomePro(activity);
        PlaybackTest.playRow(activity, 0);
        int backendAsked = Backend.lyricsRequests.get();
        activity.startRecognition(true);
        assertTrue(activity.recognitionMatching);
        assertEquals("识别中…", activity.recognitionView.getText().toString());
        PlaybackTest.waitFor("the song", () -> activity.currentRecognition != null);
        assertFalse(activity.recognitionMatching);
        assertEquals("夜航", activity.currentRecognition.title);
        assertEquals("林远", activity.currentRecognition.artist);
        PlaybackTest.waitFor("the lyrics", () -> !activity.lyricsLoading);
        String card = activity.recognitionView.getText().toString();
        assertTrue(card, card.startsWith("夜航" + " - " + "林远"));
        assertTrue(card, card.endsWith("歌词已加载"));
        // The scoring's filters: the live and the instrumental version of the title lose to the studio one.
        assertTrue(activity.currentRecognition.lyrics, activity.currentRecognition.lyrics.startsWith("[ti:夜航]"));
        // The lyric resolver found them by the client search and asked the backend too (its answer is compared).
        assertTrue(Backend.lyricsRequests.get() > backendAsked);

        // The metadata enrichment fills the album and the release date from the music platforms.
        PlaybackTest.waitFor("the album", () -> "夜航".equals(activity.currentRecognition.album));
        assertEquals(1558310400000L, activity.currentRecognition.releaseDateMillis);
        assertTrue(activity.recognitionView.getText().toString().contains("\n夜航\n"));

        // The synced line follows the match's clock; it is a line of the song's lyrics.
        PlaybackTest.waitFor("the lyric line", () -> activity.lyricLineView.getVisibility() == View.VISIBLE);
        String line = activity.lyricLineView.getText().toString();
        assertTrue(line, !line.isEmpty() && activity.currentRecognition.lyrics.contains("]" + line));
        // Synced lyrics need Pro: once it lapses the line goes.
        new UserDataStore(5, new AccountSessionStore(activity.prefs)).saveMembership(MatchSettings.create("test-lapsed", System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.lyricLineView.getVisibility());
    }

    @Test
    public void withoutProTheGateRefusesAndTakesNoSample() throws Exception {
        MainActivity activity = MainActivityTest.start();
        PlaybackTest.playRow(activity, 0);
        activity.startRecognition(true);
        assertTrue(activity.recognitionBlocked);
        assertEquals("听歌识曲需要 Pro 会员", ShadowToast.getTextOfLatestToast());
        assertNull(activity.recognitionService);
        assertFalse(activity.recognitionMatching);
    }

    @Test
    public void aStationWithNoKnownSongGoesDeepThenSaysNoMatchAndItsSampleGoesToTheAi() throws Exception {
        MainActivity activity = recognising(2);
        PlaybackTest.waitFor("the deep sample", () -> activity.recognitionUi.deepMatching);
        assertEquals("深度识别中…", activity.recognitionView.getText().toString());
        PlaybackTest.waitFor("the end of the run", () -> !activity.recognitionMatching);
        assertEquals("未找到匹配的歌曲", activity.recognitionView.getText().toString());
        assertNull(activity.currentRecognition);
        assertTrue(activity.lastSample.file.isFile());
        // The kept sample goes to the AI recognition, whose quota a free installation doesn't have.
        assertEquals(View.VISIBLE, activity.aiRecognitionButton.getVisibility());
        activity.aiRecognitionButton.performClick();
        assertEquals("AI 识别中…", activity.recognitionView.getText().toString());
        MainActivityTest.settle(activity);
        assertEquals("AI 配额已用完", activity.recognitionView.getText().toString());
    }

    @Test
    public void theFullPlayerFollowsTheLineAndItsControlsMoveTheClock() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the lyric line", () -> activity.lyricLineView.getVisibility() == View.VISIBLE);
        activity.lyricLineView.performClick();
        assertTrue(activity.fullPlayerDialog.isShowing());
        assertEquals(LrcParser.parse(activity.lyricsText).size(), activity.lyricLinesView.getChildCount());
        PlaybackTest.waitFor("the followed line", () -> activity.autoScrollState.focusIndex >= 0);
        TextView followed = (TextView) activity.lyricLinesView.getChildAt(activity.autoScrollState.focusIndex);
        assertEquals(0xFF00D9FF, followed.getCurrentTextColor());

        // ±1 s and 重置 (LyricsState's controls) move the latency; the line jumps go to the line's next or previous repeat, else 90 s.
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "+1s");
        assertEquals(1.0, activity.lyricMatcher.latencySeconds, 0.0);
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "-1s");
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "-1s");
        assertEquals(-1.0, activity.lyricMatcher.latencySeconds, 0.0);
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "重置");
        assertEquals(0.0, activity.lyricMatcher.latencySeconds, 0.0);
        activity.lyricMatcher.startMillis = System.currentTimeMillis();
        activity.lyricMatcher.offsetSeconds = 13.0;
        // MainActionTask 22 and 24: the clock's latency takes the jump (a later place lowers it).
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "下一句");
        assertEquals(-90.0, activity.lyricMatcher.latencySeconds, 0.5);
        activity.lyricMatcher.latencySeconds = 0.0;
        MainActivityTest.click((View) activity.lyricScroll.getParent(), "上一句");
        assertEquals(90.0, activity.lyricMatcher.latencySeconds, 0.5);
        activity.lyricMatcher.latencySeconds = 0.0;

        // Before the first line's time no line plays: the line hides.
        activity.lyricMatcher.offsetSeconds = -30.0;
        activity.updateLyricLine();
        assertEquals(View.GONE, activity.lyricLineView.getVisibility());

        // A touch holds the follow for 3 s.
        activity.lyricMatcher.offsetSeconds = 13.0;
        activity.lyricScroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(activity.autoScrollState.userScrolling);
        activity.updateLyricLine();
        assertEquals(-1, activity.autoScrollState.focusIndex);
        PlaybackTest.waitFor("the follow again", () -> activity.autoScrollState.focusIndex >= 0);
        assertFalse(activity.autoScrollState.userScrolling);
        assertTrue(System.currentTimeMillis() >= activity.autoScrollState.resumeAt);
    }

    @Test
    public void theSongOpensOnAPlatformByItsLinkAndTheChoiceIsKept() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the song", () -> activity.currentRecognition != null);
        assertEquals(View.VISIBLE, activity.platformRow.getVisibility());
        // No platform remembered yet: no button is marked.
        assertNull(MainActivityTest.findText(activity.platformRow, "幕后信息").getBackground());

        // Nothing on the host opens the link: the app says so, and the choice is kept.
        MainActivityTest.click(activity.platformRow, "Apple Music");
        assertEquals("无法打开这首歌", ShadowToast.getTextOfLatestToast());
        assertEquals(MusicPlatform.APPLE_MUSIC, activity.userDataStore.store);
        assertEquals("APPLE_MUSIC", activity.prefs.getString("music_platform", ""));

        // With a browser on the host: Apple Music opens the song's page; NetEase has no app here, so
        // its web page opens, by the song that the lookup found there.
        MainActivityTest.installBrowser(activity);
        MainActivityTest.click(activity.platformRow, "Apple Music");
        assertEquals(activity.currentRecognition.appleMusicUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        PlaybackTest.waitFor("the NetEase song", () -> activity.platformEntries.containsKey(MusicPlatform.NETEASE));
        MainActivityTest.click(activity.platformRow, "网易云音乐");
        MainActivityTest.clickInDialog("打开网易云音乐");
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("https://music.163.com/#/song?id=2090000001", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(MusicPlatform.NETEASE, MainActivityTest.start().userDataStore.store);
    }

    /** The recognition history: each result is kept, survives a restart, and is deleted one by one or all at once. */
    @Test
    public void recognisedSongsAreKeptInTheHistoryThenDeletedOrCleared() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the first record", () -> activity.recordLibrary.items.size() == 1);
        activity.startRecognition(true);
        PlaybackTest.waitFor("the second record", () -> activity.recordLibrary.items.size() == 2);
        assertEquals("夜航 - 林远", ((TextView) ((ViewGroup) ((ViewGroup) activity.historyView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());

        MainActivity restarted = MainActivityTest.start();
        assertEquals(2, restarted.recordLibrary.items.size());
        assertEquals(activity.currentStation.name, restarted.recordLibrary.items.get(0).lyricsUrl);
        String kept = restarted.recordLibrary.items.get(1).id;
        MainActivityTest.click(restarted.historyView.getChildAt(0), "删除");
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, restarted.recordLibrary.items.size());
        assertEquals(kept, restarted.recordLibrary.items.get(0).id);
        MainActivityTest.click(restarted.contentView, "清空");
        MainActivityTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, restarted.recordLibrary.items.size());
        MainActivityTest.click(restarted.contentView, "清空");
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(restarted.recordLibrary.items.isEmpty());
        assertTrue(MainActivityTest.start().recordLibrary.items.isEmpty());
    }

    /** The song's insights: prepared, then shown; kept with the song's history record, which then opens. */
    @Test
    public void theSongsInsightsAreShownAndItsHistoryRecordOpensWithThem() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the album", () -> activity.currentRecognition != null && "夜航".equals(activity.currentRecognition.album));
        MainActivityTest.click(activity.platformRow, "幕后信息");
        assertEquals("幕后信息整理中…", activity.insightView.getText().toString());
        PlaybackTest.waitFor("the insights", () -> activity.songInsight != null);
        String text = activity.insightView.getText().toString();
        assertTrue(text, text.startsWith("夜航 - 林远\n\n夜航\n\n发行于 2019 年"));
        assertTrue(text, activity.songInsight.summary.endsWith("…") && activity.songInsight.summary.length() <= 221);
        assertTrue(text, text.contains("\n作词：") && text.contains("（作曲）：") && text.contains("北方的信"));
        // Its sources open as external links.
        MainActivityTest.installBrowser(activity);
        activity.insightSourcesView.getChildAt(0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://api.radioapp.example/insights/sources/"));

        // Feedback on it: sent with its cache key and the chosen reason.
        int sent = Insights.feedback().size();
        MainActivityTest.press(DialogInterface.BUTTON_NEUTRAL);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        PlaybackTest.waitFor("the feedback", () -> Insights.feedback().size() > sent);
        assertEquals(activity.songInsightKey.second, Insights.feedback().get(sent).get("cacheKey"));

        // The share card: its preview, the other variant, shared as a PNG, saved.
        MainActivityTest.click(activity.platformRow, "分享卡片");
        MainActivityTest.clickInDialog("换个样式");
        MainActivityTest.clickInDialog("分享");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("fm.shiyin.android.sharecard", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals("夜航 - 林远｜关于这首歌", send.getStringExtra(Intent.EXTRA_TEXT));
        DeviceMediaStore.install();
        MainActivityTest.click(activity.platformRow, "分享卡片");
        MainActivityTest.clickInDialog("保存到相册");
        assertEquals("已保存分享图片", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceMediaStore.saved.values().iterator().next().length() > 0);

        MainActivity restarted = MainActivityTest.start();
        assertFalse(((java.util.List) restarted.recordLibrary.items.get(0).details.payload.logger).isEmpty());
        restarted.historyView.getChildAt(0).performClick();
        String story = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(story, story.startsWith(activity.songInsight.summary.substring(0, 20)));
    }

    /** An insight that arrives for the last song after a new one was recognised is dropped. */
    @Test
    public void anInsightOfAnEarlierSongIsDropped() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the album", () -> activity.currentRecognition != null && "夜航".equals(activity.currentRecognition.album));
        MainActivityTest.click(activity.platformRow, "幕后信息");
        PlaybackTest.waitFor("the insights", () -> activity.songInsight != null);
        int earlier = activity.insightGate.generation;
        activity.startRecognition(true);
        PlaybackTest.waitFor("the second record", () -> activity.recordLibrary.items.size() == 2);
        new RecognitionTask(activity.insightGate, earlier, new ActivityHolder2(activity), activity.songInsightResult, 4).run();
        assertNull(activity.recordLibrary.items.get(0).details);
    }

    /** The enrichment's rule: an enrichment fills only the result's empty fields, and one from an earlier run is dropped. */
    @Test
    public void anEnrichmentFillsOnlyEmptyFieldsAndOneFromAnEarlierRunIsDropped() throws Exception {
        MainActivity activity = recognising(0);
        PlaybackTest.waitFor("the album", () -> activity.currentRecognition != null && "夜航".equals(activity.currentRecognition.album));
        TrackInfo settled = activity.currentRecognition;
        TrackInfo other = new TrackInfo("夜航", "林远", "Another Album", "https://artwork.example/other.jpg", "", "", "", null, 0L, 1L);
        new MetadataEnrichTask(activity, activity.recognitionGeneration - 1, activity.currentStation, other, 3).run();
        assertSame(settled, activity.currentRecognition);
        new MetadataEnrichTask(activity, activity.recognitionGeneration, activity.currentStation, other, 3).run();
        assertEquals("夜航", activity.currentRecognition.album);
        assertEquals(settled.artworkUrl, activity.currentRecognition.artworkUrl);
        assertEquals(settled.releaseDateMillis, activity.currentRecognition.releaseDateMillis);
    }

    /**
     * The insights' other sources: a title that the catalog answers in English is reconciled to
     * the Chinese one by the backend; without a release date on QQ Music and NetEase the Apple
     * catalog's is taken.
     */
    @Test
    public void anEnglishCatalogTitleIsReconciledAndTheAppleCatalogGivesAMissingReleaseDate() throws Exception {
        MainActivity activity = recognising(3);
        PlaybackTest.waitFor("the Chinese title", () -> activity.currentRecognition != null && "北方的信".equals(activity.currentRecognition.title));

        View blueHour = null;
        for (int i = 0; i < activity.entriesView.getChildCount(); i++) {
            View row = activity.entriesView.getChildAt(i);
            if (row.getTag() instanceof StationInfo && ((StationInfo) row.getTag()).streamUrl.contains("/live/1271/")) {
                blueHour = row;
            }
        }
        blueHour.performClick();
        PlaybackTest.waitFor("Blue Hour's station", () -> activity.player.isPlaying() && activity.currentStation.streamUrl.contains("/live/1271/"));
        activity.startRecognition(true);
        PlaybackTest.waitFor("the Apple release date", () -> activity.currentRecognition != null
                && "Blue Hour".equals(activity.currentRecognition.title) && activity.currentRecognition.releaseDateMillis == 1519948800000L);
    }
}

package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.core.AccountSessionStore;
import app.core.MatchSettings;
import app.core.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Song recognition of issue 8, from MainActivity, on the stand-in's streams and catalog. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /** Test-only: the membership that a paid order would give (the billing stand-in never pays). */
    private static void becomePro(MainActivity activity) {
        long now = System.currentTimeMillis();
        new UserDataStore(5, new AccountSessionStore(activity.prefs)).saveMembership(new MatchSettings(4, now + 86_400_000L, now, "test-paid"));
    }

    @Test
    public void recognisesTheSongOnThePlayingStationThenFindsItsLyrics() throws Exception {
        MainActivity activity = MainActivityTest.start();
        becomePro(activity);
        PlaybackTest.playRow(activity, 0);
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

        // The metadata enrichment fills the album and the release date from the music platforms.
        PlaybackTest.waitFor("the album", () -> "夜航".equals(activity.currentRecognition.album));
        assertEquals(1558310400000L, activity.currentRecognition.sampleMs);
        assertTrue(activity.recognitionView.getText().toString().contains("\n夜航\n"));

        // The synced line follows the match's clock; it is a line of the song's lyrics.
        PlaybackTest.waitFor("the lyric line", () -> activity.lyricLineView.getVisibility() == View.VISIBLE);
        String line = activity.lyricLineView.getText().toString();
        assertTrue(line, !line.isEmpty() && activity.currentRecognition.appleMusicUrl.contains("]" + line));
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
        assertEquals(activity.recognitionBlockReason.describe(), ShadowToast.getTextOfLatestToast());
        assertNull(activity.recognitionService);
        assertFalse(activity.recognitionMatching);
    }

    @Test
    public void aStationWithNoKnownSongGoesDeepThenSaysNoMatchAndKeepsTheSample() throws Exception {
        MainActivity activity = MainActivityTest.start();
        becomePro(activity);
        PlaybackTest.playRow(activity, 2);
        activity.startRecognition(true);
        PlaybackTest.waitFor("the deep sample", () -> activity.recognitionUi.deepMatching);
        assertEquals("深度识别中…", activity.recognitionView.getText().toString());
        PlaybackTest.waitFor("the end of the run", () -> !activity.recognitionMatching);
        assertEquals("未找到匹配的歌曲", activity.recognitionView.getText().toString());
        assertNull(activity.currentRecognition);
        assertTrue(activity.lastSample.file.isFile());
    }
}

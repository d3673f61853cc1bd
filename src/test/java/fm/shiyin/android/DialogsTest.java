/*
 * Checks that the QQ Music sheet reached from the platform row closes itself, opens the song's
 * page, and records QQ Music as the store. The song is found first through
 * RecognitionTest.recognising, under the StandIn rule.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import app.core.MusicPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dialogs' handlers, run from MainActivity's dialogs and buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit runs this rule around each test, so every test here has the StandIn set up for it.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** DialogAction2 6: the QQ Music sheet's first row closes the sheet and opens the song there (connectPlatform). */
    @Test
    public void theQqMusicSheetOpensTheSongAndCloses() throws Exception {
        MainActivity activity = RecognitionTest.recognising(0);
        // The platform row can be used only once that platform's entry has arrived.
        PlaybackTest.waitFor("the QQ Music song", () -> activity.platformEntries.containsKey(MusicPlatform.QQ));
        MainActivityTest.installBrowser(activity);
        MainActivityTest.click(activity.platformRow, "QQ音乐");
        // The sheet is taken before its row is clicked, so that its dismissal can be checked
        // afterwards.
        Dialog sheet = ShadowAlertDialog.getLatestDialog();
        MainActivityTest.clickInDialog("打开 QQ 音乐");
        assertFalse(sheet.isShowing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://y.qq.com/n/ryqq/songDetail/"));
        assertEquals(MusicPlatform.QQ, activity.userDataStore.store);
    }
}

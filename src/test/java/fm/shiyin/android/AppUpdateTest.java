/*
 * Drives the app's update flow under Robolectric from start to finish. Each test publishes a
 * version on the StandInServer's AppUpdates handler, starts MainActivity through
 * MainActivityTest.start, and then presses the buttons of the dialogs that follow. The update
 * check and the download run off the main thread, so await polls while idling the main looper
 * until a condition holds. awaitDialog, download and progressDialog build on await to reach each
 * next dialog. A fresh server starts before each test and closes after it. The FileProvider cache
 * is cleared between tests so that the APK resolves under the current test's cache directory.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AppUpdates;
import stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app update (check, download and install), run from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The MIME type assertInstallStarted expects on the install intent: the standard type of an
     * Android package archive.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Opened in startStandIn and closed in stopStandIn. anUnreachableServerShowsTheNetworkFailure
     * closes it early, so in that test stopStandIn calls close on it a second time.
     */
    private StandInServer standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandIn.start();
        // FileProvider keeps the roots of the first call in a static cache, while Robolectric gives
        // each test fresh data directories: forget them, as a new process would.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection has to lift the access check before the map can be
        // read.
        cache.setAccessible(true);
        // The map is cleared while its own monitor is held, so nothing that reads it under that
        // monitor sees it half cleared.
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    @After
    public void stopStandIn() {
        // Runs after every test, including one that fails, because JUnit runs @After methods
        // either way.
        standIn.close();
    }

    private AppUpdates updates() {
        // The handler registered for the update host is where tests publish versions and where
        // assertInstallStarted reads the served APK bytes, which is why the cast holds.
        return (AppUpdates) standIn.handler(AppUpdates.HOST);
    }

    /** Runs the main thread until done holds; the update check and the download run on threads of their own. */
    private static void await(String what, BooleanSupplier done) throws Exception {
        // A 30-second bound: a condition that never comes true fails the test with the name of
        // what it waited for.
        long deadline = System.currentTimeMillis() + 30_000;
        // Idling once before the first check lets work already posted to the main thread, such as
        // showing a dialog, run before the condition is tested.
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // Sleeping gives the background threads time to post their results; at 20 ms a round,
            // the 30-second deadline allows at most about 1,500 rounds.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * previous is a dialog already seen. With null, the first showing dialog satisfies the wait.
     * With the progress dialog, only a dialog shown after it counts, as in the permission step.
     */
    private static AlertDialog awaitDialog(Dialog previous) throws Exception {
        await("a dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Comparing by identity skips the earlier dialog, and isShowing skips one that was
            // already dismissed.
            return latest != null && latest != previous && latest.isShowing();
        });
        // The cast assumes the new dialog is an AlertDialog; any other dialog type fails here with
        // a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickCheckForUpdates(MainActivity activity) {
        View button = MainActivityTest.findText(activity.getWindow().getDecorView(), "检查更新");
        assertNotNull("the check-for-updates button", button);
        // performClick returns true only when a click listener was attached and called, so this
        // assert also proves that the button is wired.
        assertTrue(button.performClick());
    }

    /** The dialogs' button labels are hidden strings in the first commit, so the buttons are pressed by role. */
    private static void click(AlertDialog dialog, int which) {
        // getButton returns null when the dialog has no button for that role, so a missing button
        // fails here rather than with a NullPointerException.
        View button = dialog.getButton(which);
        assertNotNull(button);
        assertTrue(button.performClick());
    }

    /** Presses "update now" and waits for the download to finish; returns the progress dialog. */
    private static ProgressDialog download(AlertDialog updateDialog, boolean force) throws Exception {
        click(updateDialog, DialogInterface.BUTTON_POSITIVE);
        // The download counts as finished once a progress dialog has been shown and then
        // dismissed. progressDialog is called again on each poll because the dialog appears only
        // after the click.
        await("the download", () -> progressDialog() != null && !progressDialog().isShowing());
        ProgressDialog progress = progressDialog();
        // Cancelability is the opposite of force: an optional update's download can be cancelled,
        // a forced one's cannot.
        assertEquals(!force, shadowOf(progress).isCancelable());
        // The progress must stand at 100, ProgressDialog's default maximum, which shows that the
        // whole file arrived.
        assertEquals(100, progress.getProgress());
        return progress;
    }

    private static ProgressDialog progressDialog() {
        // getShownDialogs lists every dialog shown during the test, so a dismissed progress dialog
        // is still found here; null means none has been shown yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    /** The install intent: the downloaded APK through the sharecard FileProvider. */
    private void assertInstallStarted(Activity activity, Intent intent) throws Exception {
        assertNotNull("an install intent", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".sharecard", uri.getAuthority());
        // Without the read grant, the app that receives the intent could not open a content URI it
        // does not own.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cache-path "cache" of res/xml/sharecard_paths.xml: content://<pkg>.sharecard/cache/<name>.
        assertEquals("cache", uri.getPathSegments().get(0));
        // The last path segment is the file name inside the cache directory. Its bytes must equal
        // what the server served, byte for byte.
        File apk = new File(activity.getCacheDir(), uri.getLastPathSegment());
        assertArrayEquals(updates().apk(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void startOffersANewerVersionInAnOptionalDialog() throws Exception {
        // Version 2 is newer than the installed app, which anEqualVersionIsAlreadyUpToDate shows
        // to count as version 1. The last argument false makes the update optional.
        updates().publish(2, "1.1", "修复了电台列表的若干问题", false);
        MainActivity activity = MainActivityTest.start();
        // No click is needed: the check runs when the activity starts, and the first dialog to
        // show is the update offer.
        AlertDialog dialog = awaitDialog(null);
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertTrue(shadow.getTitle().toString().contains("1.1"));
        assertEquals("修复了电台列表的若干问题", shadow.getMessage().toString());
        assertTrue(shadow.isCancelable());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Declining starts nothing: no download and no install intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadThenInstallAfterTheUnknownSourcesPermission() throws Exception {
        updates().publish(2, "1.1", "新版本", false);
        MainActivity activity = MainActivityTest.start();
        // This is set before the download is started, because the permission is consulted only
        // once the file has been downloaded.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        AlertDialog updateDialog = awaitDialog(null);
        ProgressDialog progress = download(updateDialog, false);

        // Installing from unknown sources is not allowed: a dialog leads to the settings screen.
        AlertDialog permission = awaitDialog(progress);
        assertTrue(shadowOf(permission).getMessage().toString().contains("安装未知应用"));
        click(permission, DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(AppUpdateManager.REQUEST_CODE_INSTALL_PERMISSION, settings.requestCode);
        // Robolectric records a start-for-result in the plain started-activity queue as well. The
        // settings intent is taken from that queue too, so the next line can check that nothing
        // else was started.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull("no install before the permission", shadowOf(activity).getNextStartedActivity());

        // The user allows it and comes back: onActivityResult resumes the install.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Delivers RESULT_OK to onActivityResult with the request code the settings screen was
        // started with, as if the user came back from it.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertInstallStarted(activity, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aForcedVersionCannotBeDeclinedAndInstallsAfterTheDownload() throws Exception {
        // The last argument true marks version 3 as forced.
        updates().publish(3, "2.0", "此版本为必要更新", true);
        MainActivity activity = MainActivityTest.start();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        AlertDialog dialog = awaitDialog(null);
        assertTrue(shadowOf(dialog).getTitle().toString().contains("2.0"));
        assertFalse(shadowOf(dialog).isCancelable());
        // The decline button still exists, but it is hidden, so only the positive button can be
        // pressed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ProgressDialog progress = download(dialog, true);
        ShadowLooper.idleMainLooper();
        // After a forced download, no further dialog is shown; the latest dialog is still the
        // progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertInstallStarted(activity, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEqualVersionIsAlreadyUpToDate() throws Exception {
        updates().publish(1, "1.0", "当前版本", false);
        MainActivity activity = MainActivityTest.start();
        clickCheckForUpdates(activity);
        // The checking toast shows at once on the click, before the background check answers.
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        await("the up-to-date toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date result shows only a toast, never a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkFailure() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Closing the server before the click makes the update check's connection fail.
        standIn.close();
        clickCheckForUpdates(activity);
        await("the failure toast", () -> "检查更新失败，网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import app.audio.Payload;
import app.core.SyncState;
import app.core.UserDataStore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Accounts;

/** Accounts, from MainActivity's account panel, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void installKeyStore() {
        DeviceKeyStore.install();
    }

    /** Types into the latest dialog's field and presses its button. */
    static void answer(MainActivity activity, String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
        // A phone request runs on its own thread (PhoneAuthCallback).
        PlaybackTest.waitFor("the account request", () -> !activity.requestInFlight);
        MainActivityTest.settle(activity);
    }

    private static void openPanel(MainActivity activity, int button) {
        MainActivityTest.click(activity.contentView, "账户");
        MainActivityTest.press(button);
    }

    /** Signs in with a phone number and the code the stand-in "sent" to it. */
    static void signInByPhone(MainActivity activity, String phone) throws Exception {
        openPanel(activity, DialogInterface.BUTTON_NEGATIVE);
        answer(activity, phone);
        answer(activity, Accounts.lastSmsCode(phone));
        MainActivityTest.settle(activity);
    }

    @Test
    public void phoneSignInWithAWrongCodeFirstSurvivesARestartThenSignsOut() throws Exception {
        MainActivity activity = MainActivityTest.start();
        openPanel(activity, DialogInterface.BUTTON_NEGATIVE);
        answer(activity, "13800000000");
        String code = Accounts.lastSmsCode("13800000000");
        // A wrong code is refused and may be tried again.
        answer(activity, code.equals("000000") ? "111111" : "000000");
        assertEquals(MainActivity.errorMessage("CODE_INVALID"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.accountSession.isSessionValid());
        answer(activity, code);
        MainActivityTest.settle(activity);
        assertTrue(activity.accountSession.isSessionValid());
        // After sign-in the account's entitlements are the membership (free here).
        assertEquals("account:account", activity.accountState.status.source);
        // Without a WeChat identity the account is named by the phone's hint.
        assertEquals("138****0000", activity.accountState.profile.displayName);

        // The sealed session is restored by the next start.
        MainActivity restarted = MainActivityTest.start();
        assertTrue(restarted.accountSession.isSessionValid());
        assertEquals(activity.accountSession.session.accountId, restarted.accountSession.session.accountId);

        // Sign-out, after its confirmation: the server's logout, the stored session gone.
        int logouts = Accounts.logouts.get();
        openPanel(restarted, DialogInterface.BUTTON_NEGATIVE);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        // The sign-out runs on its own thread (DialogClickListener4 0).
        PlaybackTest.waitFor("the sign-out", () -> !restarted.logoutInProgress);
        assertEquals(logouts + 1, Accounts.logouts.get());
        assertFalse(restarted.accountSession.isSessionValid());
        assertFalse(MainActivityTest.start().accountSession.isSessionValid());
    }

    @Test
    public void bindingAPhoneToTheSignedInAccount() throws Exception {
        MainActivity activity = MainActivityTest.start();
        signInByPhone(activity, "13900000001");
        openPanel(activity, DialogInterface.BUTTON_POSITIVE);
        answer(activity, "13700000002");
        answer(activity, Accounts.lastSmsCode("13700000002"));
        assertEquals("手机号绑定成功：137****0002", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatWithoutTheAppSaysSoAndAPendingChallengeSignsInByTheApprovedCode() throws Exception {
        MainActivity activity = MainActivityTest.start();
        openPanel(activity, DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
        assertEquals(MainActivity.errorMessage("WECHAT_NOT_INSTALLED"), ShadowToast.getTextOfLatestToast());

        // WeChat can't run here: the challenge that the start keeps before it hands over to WeChat
        // is made as the start makes it, and the next start restores it.
        Payload challenge = activity.accountApi.startWechatLogin(activity.deviceId());
        new UserDataStore(3, activity.sessionStore).saveLoginChallenge(challenge, activity.deviceId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity restarted = controller.get();
        MainActivityTest.settle(restarted);
        assertEquals(3, restarted.accountSession.state);
        // WeChat's answer as WXEntryActivity hands it on: another state is refused, the challenge's is taken.
        controller.newIntent(new Intent(restarted, MainActivity.class)
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_OUTCOME", "APPROVED")
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_STATE", "forged")
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_CODE", "wx-code-1"));
        assertEquals(MainActivity.errorMessage("CHALLENGE_INVALID"), ShadowToast.getTextOfLatestToast());
        new UserDataStore(3, activity.sessionStore).saveLoginChallenge(challenge, activity.deviceId());
        restarted.accountSession.restore(System.currentTimeMillis());
        controller.newIntent(new Intent(restarted, MainActivity.class)
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_OUTCOME", "APPROVED")
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_STATE", (String) challenge.secondary)
                .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_CODE", "wx-code-1"));
        MainActivityTest.settle(restarted);
        assertTrue(restarted.accountSession.isSessionValid());
        MainActivityTest.settle(restarted);
        assertTrue(restarted.accountState.profile.displayName.startsWith("微信用户"));
    }

    /** The account library: the guest's favourites are claimed on sign-in, follow the account to another device, and leave with the sign-out. */
    @Test
    public void theLibraryIsClaimedOnSignInAndFollowsTheAccountToAnotherDevice() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // 动听音乐台: its resolved stream is blank, its stream URL is the one that the library keeps.
        activity.stationListView.getChildAt(1).performClick();
        assertEquals("动听音乐台", activity.currentStation.name);
        String station = activity.currentStation.id;
        activity.favoriteButton.performClick();
        FavoritesTest.createGroup(activity, "通勤");
        signInByPhone(activity, "13500000004");
        MainActivityTest.settle(activity);
        assertTrue(activity.librarySync.getState().pending.isEmpty());

        // Another device: nothing stored locally, then the same account.
        activity.prefs.edit().clear().commit();
        MainActivity other = MainActivityTest.start();
        assertFalse(other.isFavorite(other.currentStation));
        signInByPhone(other, "13500000004");
        MainActivityTest.settle(other);
        assertTrue(other.favoritesStore.favoriteIds().contains(station));
        assertEquals(1, other.favoritesView.getChildCount());
        assertNotNull(MainActivityTest.findText(other.favoritesView, "动听音乐台"));
        // The group made on the first device.
        assertEquals("通勤", other.groupRepository.getGroups().get(0).title);

        openPanel(other, DialogInterface.BUTTON_NEGATIVE);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        PlaybackTest.waitFor("the sign-out", () -> !other.logoutInProgress);
        assertFalse(other.favoritesStore.favoriteIds().contains(station));
    }

    /** A failed library sync backs off 1, 2, 4, 8, 16, then 30 minutes, and waits it out before trying again. */
    @Test
    public void aFailedLibrarySyncBacksOff() throws Exception {
        MainActivity activity = MainActivityTest.start();
        signInByPhone(activity, "13300000006");
        MainActivityTest.settle(activity);
        standIn.stop();
        long before = System.currentTimeMillis();
        activity.favoriteButton.performClick();
        MainActivityTest.settle(activity);
        SyncState state = activity.librarySync.getState();
        assertEquals(1, state.retryAttempt);
        assertTrue(state.nextRetryAtMillis >= before + 60_000L && state.nextRetryAtMillis <= System.currentTimeMillis() + 60_000L);
        assertFalse(state.pending.isEmpty());
        // Within the wait another change doesn't try again.
        activity.favoriteButton.performClick();
        MainActivityTest.settle(activity);
        SyncState current = activity.librarySync.getState();
        assertEquals(1, current.retryAttempt);

        long[] minutes = new long[6];
        for (int i = 0; i < minutes.length; i++) {
            current.scheduleRetry(0L);
            minutes[i] = current.nextRetryAtMillis / 60_000L;
        }
        assertEquals("[2, 4, 8, 16, 30, 30]", java.util.Arrays.toString(minutes));
    }
}

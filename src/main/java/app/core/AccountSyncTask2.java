package app.core;

import android.content.SharedPreferences;
import android.util.Log;

import app.library.LibrarySync;

import fm.shiyin.android.MainActivity;

import java.util.UUID;

import org.json.JSONObject;

public final class AccountSyncTask2 implements Runnable {
    public final int mode;
    public final AccountSession2 account; public final MainActivity activity;
    public AccountSyncTask2(MainActivity activity, AccountSession2 account, int sourceEndpoint) { mode = sourceEndpoint; this.activity = activity; this.account = account; }
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                boolean hasAccount;
                // The legacy claim is tried only while this user's claimed flag is unset.
                if (account != null && activity.installation != null && activity.prefs != null) { hasAccount = !activity.prefs.getBoolean("account_legacy_claimed_v1_" + account.accountId, false); } else { hasAccount = false; }
                boolean accountOk;
                if (hasAccount) {
                    AccountState controller = activity.accountState; AccountKey identity = activity.installation; String deviceId = identity.accountId; String clientId = identity.channel; SharedPreferences preferences = activity.prefs; String claimError = "";
                    String requestId = preferences.getString("account_legacy_migration_request_id_v1", "");
                    // The request id is created once and persisted, so every retry sends the same
                    // id.
                    if (requestId == null || requestId.trim().isEmpty()) { requestId = UUID.randomUUID().toString(); activity.prefs.edit().putString("account_legacy_migration_request_id_v1", requestId).apply(); }
                    boolean claimed;
                    if (!controller.hasValidSession(account)) { controller.showError("SESSION_REQUIRED"); claimed = false; } else { try { controller.api.claimLegacyAccount(account.sessionToken, deviceId, clientId, requestId); controller.clearError(); claimed = true; } catch (ApiException2 claimFailure) { controller.showError(claimFailure.code); claimed = false; } }
                    controller.legacyClaimSucceeded = claimed; if (!claimed) claimError = controller.errorCode; controller.legacyClaimError = claimError;
                    // SESSION_INVALID skips the refresh and reports failure.
                    accountOk = "SESSION_INVALID".equals(claimError) ? false : controller.loadAccount(account);
                    AccountState current = activity.accountState; boolean succeeded = current.legacyClaimSucceeded; String lastError = current.legacyClaimError;
                    if (account != null && activity.prefs != null) {
                        String claimedKey = "account_legacy_claimed_v1_" + account.accountId;
                        if (!succeeded) {
                            String code = RadioUtils.trimOrEmpty(lastError);
                            // Already-claimed and expired codes mark the claim done so it is not
                            // tried again. Only device-not-bound and not-found are flagged
                            // retryable. Any other code leaves the flag unset, so the next run
                            // tries again.
                            if (!"LEGACY_ALREADY_CLAIMED".equals(code) && !"LEGACY_PRO_EXPIRED".equals(code)) { String retryCode = RadioUtils.trimOrEmpty(lastError); activity.legacyClaimRetryable = "LEGACY_DEVICE_NOT_BOUND".equals(retryCode) || "LEGACY_PRO_NOT_FOUND".equals(retryCode); } else { activity.prefs.edit().putBoolean(claimedKey, true).apply(); activity.legacyClaimRetryable = false; }
                        } else { activity.prefs.edit().putBoolean(claimedKey, true).apply(); activity.legacyClaimRetryable = false; }
                    }
                } else { accountOk = activity.accountState.loadAccount(account); }
                // The error state is read after the refresh, and the result is handed to the UI
                // thread.
                final boolean activeNoHeartbeatAllowed = activity.isSessionRevoked(activity.accountState.errorCode); final String error = activity.accountState.errorMessage; activity.runOnUiThread(new AuthResultTask2(activity, accountOk, activeNoHeartbeatAllowed, error));
                return;
            }
            default: {
                // Syncs while the session is still present. A failure is logged and does not stop
                // logout.
                try { LibrarySync librarySync = activity.librarySync; if (librarySync != null && librarySync.hasAccount()) activity.librarySync.sync(true); } catch (Exception ex) { Log.w("AccountLibrary", "Account library sync deferred during logout", ex); }
                AccountState controller = activity.accountState;
                // The controller resets even when the server logout call fails. The error is only
                // recorded.
                if (controller != null) { if (controller.hasValidSession(account)) { try { AccountApiClient api = controller.api; api.sendRequest(api.buildAuthorizedPost("account/logout", account.sessionToken, new JSONObject())); controller.clearError(); } catch (ApiException2 logoutFailure) { controller.showError(logoutFailure.code); } } activity.accountState.clearState(); }
                // Local session data is cleared on every logout path.
                activity.sessionStore.clear();
                SyncState snapshot = null; try { LibrarySync librarySync = activity.librarySync; if (librarySync != null) { librarySync.reset(); snapshot = activity.librarySync.getState(); } } catch (Exception ex) { Log.e("AccountLibrary", "Unable to switch to guest library", ex); }
                // The snapshot is null if switching to the guest library failed. The event is
                // published before the UI task is posted.
                MatchSettings matchSettings2 = MatchSettings.create("account:logout", System.currentTimeMillis()); activity.membershipStore.saveMembership(matchSettings2); activity.runOnUiThread(new androidx.media3.common.util.e_2(activity, snapshot, matchSettings2, 12));
                return;
            }
        }
    }
}

/*
 * Signs an account in, first trying to claim a legacy account for it when enabled and not already
 * marked claimed locally. It then posts a LoginResultTask to the UI thread. Claim results pass
 * through the activity's LoginController fields (legacyClaimed, legacyError, lastError,
 * lastMessage), which later steps read back, so the order of claim, signIn and marker update
 * matters.
 */
package app.core;

import android.content.SharedPreferences;

import fm.shiyin.android.MainActivity;

import java.util.UUID;

public final class LegacyMigrationTask implements Runnable {
    public final MainActivity activity;
    public final boolean legacyEnabled;
    public final AccountSession2 account;

    public LegacyMigrationTask(MainActivity activity, boolean legacyEnabled, AccountSession2 account) {
        this.activity = activity;
        this.legacyEnabled = legacyEnabled;
        this.account = account;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // 旧版迁移：仅在本地尚未记录已领取标记时执行。
        boolean legacyEnabled = this.legacyEnabled;
        AccountSession2 account = this.account;
        boolean ok;
        // Every input is checked, including the per-account claimed marker, so a missing account,
        // legacy record or prefs falls through to a plain sign-in.
        boolean shouldMigrateLegacy =
                legacyEnabled
                        && account != null
                        && activity.legacyAccount != null
                        && activity.prefs != null
                        && !activity.prefs.getBoolean("account_legacy_claimed_v1_" + account.accountId, false);
        if (shouldMigrateLegacy) {
            LoginController controller = activity.loginController;
            String legacyPlatform = activity.legacyAccount.platform;
            String legacySongId = activity.legacyAccount.songId;
            SharedPreferences prefs = activity.prefs;
            String failure = "";
            // 迁移请求 ID 持久化，重复请求时沿用同一个。
            String requestId = prefs.getString("account_legacy_migration_request_id_v1", "");
            if (requestId == null || requestId.trim().isEmpty()) {
                requestId = UUID.randomUUID().toString();
                activity.prefs.edit().putString("account_legacy_migration_request_id_v1", requestId).apply();
            }
            boolean claimed;
            // Without a valid session the claim is not attempted; SESSION_REQUIRED becomes
            // lastError and so is the failure passed on.
            if (!controller.hasValidSession(account)) {
                controller.setError("SESSION_REQUIRED");
                claimed = false;
            } else {
                try {
                    controller.applyResponse(controller.api.claimLegacy(account.platform, legacyPlatform, legacySongId, requestId));
                    controller.onClaimSucceeded();
                    claimed = true;
                } catch (ApiException e) {
                    controller.setError(e.code);
                    claimed = false;
                }
            }
            controller.legacyClaimed = claimed;
            if (!claimed) {
                failure = controller.lastError;
            }
            controller.legacyError = failure;
            // Only SESSION_INVALID skips sign-in; any other claim failure, including
            // SESSION_REQUIRED, still attempts signIn.
            ok = "SESSION_INVALID".equals(failure) ? false : controller.signIn(account);
            // 迁移结果单独记本地标记。
            LoginController accountManager = activity.loginController;
            boolean legacyClaimed = accountManager.legacyClaimed;
            String error = accountManager.legacyError;
            if (account != null && activity.prefs != null) {
                String legacyClaimedKey = "account_legacy_claimed_v1_" + account.accountId;
                // Success and the two terminal codes set the marker, so the claim is never retried
                // for this account; the bind-pending codes leave it unset, so the next run tries
                // again.
                if (legacyClaimed) {
                    activity.prefs.edit().putBoolean(legacyClaimedKey, true).apply();
                    activity.legacyBindPending = false;
                } else {
                    String code = RadioUtils.trimOrEmpty(error);
                    if ("LEGACY_ALREADY_CLAIMED".equals(code)
                            || "LEGACY_PRO_EXPIRED".equals(code)) {
                        activity.prefs.edit().putBoolean(legacyClaimedKey, true).apply();
                        activity.legacyBindPending = false;
                    } else if ("LEGACY_DEVICE_NOT_BOUND".equals(code)
                            || "LEGACY_PRO_NOT_FOUND".equals(code)) {
                        // legacyBindPending is true only for these two codes, and every other
                        // outcome clears it.
                        activity.legacyBindPending = true;
                    } else {
                        activity.legacyBindPending = false;
                    }
                }
            }
        } else {
            // 常规账号登录。
            ok = activity.loginController.signIn(account);
        }
        boolean loginError;
        // 收束 UI 提示。
        LoginController accountManager2 = activity.loginController;
        // Read after both paths, so the UI reflects the controller's final error state.
        String authError = accountManager2.lastError;
        String error2 = accountManager2.lastMessage;
        loginError = activity.isLoginError(authError);
        // The login outcome, the error classification and the message reach the UI thread together
        // in one LoginResultTask.
        activity.runOnUiThread(new LoginResultTask(activity, ok, loginError, error2));
    }
}

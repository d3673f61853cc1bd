/*
 * Holds the account sign-in state: a session, an optional pending login challenge, an error
 * message and a state code. restore rebuilds this at start-up. It decrypts the stored session with
 * AES-GCM and, if no valid session results, reads a pending challenge from the challenge store.
 * logout, fail and clearChallenge move it back out. The codes set here are 1 for nothing, 3 for a
 * restored challenge, 5 for a session and 8 after a failure, and isSessionValid needs both state 5
 * and a session.
 */
package app.core;

import android.content.SharedPreferences;
import android.util.Base64;

import app.audio.Payload;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSession {
    public Payload challenge;
    public String challengeState;
    public final AccountApiClient config;
    public String errorMessage;
    public final UserDataStore sessionStore;
    public final WeChatAuthHelper store;
    public final UserDataStore challengeStore;
    public AccountSession2 session;
    public int state;

    public AccountSession(AccountApiClient serverConfig, WeChatAuthHelper weChatAuthHelper, UserDataStore sessionStore, UserDataStore challengeStore) {
        this.config = serverConfig;
        this.store = weChatAuthHelper;
        this.state = 1;
        this.errorMessage = "";
        this.challengeState = "";
        this.sessionStore = sessionStore;
        this.challengeStore = challengeStore;
    }

    public final void clearChallenge() {
        this.challenge = null;
        this.challengeState = "";
        UserDataStore challengeStore = this.challengeStore;
        if (challengeStore != null) {
            challengeStore.clearPending();
        }
    }

    public final void fail(String message) {
        this.state = 8;
        this.errorMessage = RadioUtils.trimOrEmpty(message);
        // A failure also drops any pending challenge, both in memory and in the challenge store.
        clearChallenge();
    }

    public final boolean isSessionValid() {
        return this.state == 5 && this.session != null;
    }

    public final void logout() {
        // Stored data is cleared before the in-memory fields. Without a sessionStore, only memory
        // is reset.
        UserDataStore sessionStore = this.sessionStore;
        if (sessionStore != null) {
            ((AccountSessionStore) sessionStore.store).clear();
        }
        this.session = null;
        this.state = 1;
        this.errorMessage = "";
        clearChallenge();
    }

    public final void restore(long now) {
        String emptyJson = "";
        ChallengeHolder restoredChallenge = null;
        UserDataStore sessionHolder = this.sessionStore;
        AccountSession2 restoredSession;
        if (sessionHolder != null) {
            AccountSessionStore sessionStore = (AccountSessionStore) sessionHolder.store;
            SharedPreferences prefs = sessionStore.preferences;
            String decrypted;
            if (prefs != null) {
                // Both ciphertext and IV must be non-empty; if either is missing there is no saved
                // session, and storage is not touched.
                String ciphertext = RadioUtils.trimOrEmpty(prefs.getString("account_session_ciphertext_v1", ""));
                String iv = RadioUtils.trimOrEmpty(prefs.getString("account_session_iv_v1", ""));
                if (!ciphertext.isEmpty() && !iv.isEmpty()) {
                    try {
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // With a 128-bit GCM tag, doFinal throws if the data, IV or key do not match.
                        cipher.init(Cipher.DECRYPT_MODE, AccountSessionStore.getOrCreateKey(), new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
                        byte[] plain = cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP));
                        decrypted = new String(plain, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        sessionStore.clear();
                        decrypted = "";
                    }
                } else {
                    decrypted = "";
                }
            } else {
                decrypted = "";
            }
            String sessionJson = decrypted.trim();
            if (!sessionJson.isEmpty()) {
                try {
                    restoredSession = AccountSession2.fromStoredJson(sessionJson);
                    // A session that parses but is not valid at now is also removed from storage,
                    // as is one that fails to parse.
                    if (!restoredSession.isValidAt(now)) {
                        sessionStore.clear();
                        restoredSession = null;
                    }
                } catch (Exception e) {
                    sessionStore.clear();
                    restoredSession = null;
                }
            } else {
                restoredSession = null;
            }
        } else {
            restoredSession = null;
        }
        this.session = restoredSession;
        // State is 5 with a restored session and 1 without. The error and challenge fields are
        // reset either way, so restore also works on an instance that has been used before.
        this.state = restoredSession == null ? 1 : 5;
        this.errorMessage = "";
        this.challenge = null;
        this.challengeState = "";
        UserDataStore challengeStore = this.challengeStore;
        // A restored session makes any saved challenge obsolete, so the challenge is cleared.
        if (restoredSession != null && challengeStore != null) {
            challengeStore.clearPending();
        }
        if (this.session == null && challengeStore != null) {
            AccountSessionStore pendingStore = (AccountSessionStore) challengeStore.store;
            try {
                SharedPreferences challengePrefs;
                JSONObject object = new JSONObject((challengePrefs = pendingStore.preferences) != null
                        ? challengePrefs.getString("account_wechat_login_challenge_v1", "") : emptyJson);
                Long expiresAt;
                if (object.has("expiresAtMillis") && !object.isNull("expiresAtMillis")) {
                    expiresAt = object.getLong("expiresAtMillis");
                } else {
                    expiresAt = null;
                }
                Payload response = new Payload(object.optString("challengeID"), object.optString("state"), expiresAt);
                String deviceId = RadioUtils.trimOrEmpty(object.optString("deviceID"));
                // A challenge is kept only if its id, state and device id are all non-empty and
                // its expiry is either absent or later than now. For example, expiresAtMillis 1000
                // with now 2000 is dropped and the stored copy cleared.
                if (!((String) response.primary).isEmpty() && !((String) response.secondary).isEmpty() && !deviceId.isEmpty() && (expiresAt == null || expiresAt > now)) {
                    restoredChallenge = new ChallengeHolder(response, deviceId);
                } else {
                    challengeStore.clearPending();
                }
            } catch (JSONException e) {
                challengeStore.clearPending();
            }
            if (restoredChallenge != null) {
                // Only a kept challenge moves the state to 3; with neither a session nor a
                // challenge it stays 1.
                this.challenge = (Payload) restoredChallenge.holder;
                this.challengeState = (String) restoredChallenge.state;
                this.state = 3;
            }
        }
    }
}

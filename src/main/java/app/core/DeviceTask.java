/*
 * Runnable that performs one of two blocking account operations for MainActivity, chosen by type.
 * Type 0 unbinds a device through the device manager; every other type verifies a phone login
 * code. Both branches report their outcome by writing into shared state, either the device
 * * manager's (the membership's) errorMessage and busy flag or LoginState's state and errorCode, rather than returning
 * it. Only the login branch posts an ActivityUiTask to the UI thread afterwards.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class DeviceTask
implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final String value;

    public DeviceTask(MainActivity mainActivity, String value, int type) {
        this.type = type;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // unbind an old device, then refresh when credentials are present
                String deviceId = this.value;
                ProSubscriptionController deviceManager = this.activity.membership;
                // Without an identity, no request is sent and busy keeps its previous value.
                if (!deviceManager.isConfigured()) {
                    deviceManager.errorMessage = "\u672a\u627e\u5230\u8bbe\u5907\u8eab\u4efd\u6807\u8bc6";
                } else {
                    deviceManager.errorMessage = null;
                    // busy is set before the network call. Every failure path clears it; on
                    // success with credentials present, it is left to refresh.
                    deviceManager.busy = true;
                    try {
                        deviceManager.store.removeDevice(deviceId, deviceManager.config.channel);
                        // The device is removed from knownDevices only after the server unbind
                        // succeeds; an ApiException leaves the set unchanged.
                        deviceManager.boundDevices.remove(deviceId);
                        // Refresh needs both an account id and an access token. Without them, the
                        // unbind still counts as done and busy is cleared here.
                        if (!ProSubscriptionController.trimOrEmpty(deviceManager.config.accountId).isEmpty() && !ProSubscriptionController.trimOrEmpty(deviceManager.config.channel).isEmpty()) {
                            deviceManager.refreshSubscription();
                        } else {
                            deviceManager.busy = false;
                        }
                    }
                    catch (ApiException apiException) {
                        deviceManager.errorMessage = "\u89e3\u7ed1\u65e7\u8bbe\u5907\u5931\u8d25: " + apiException.getMessage();
                        deviceManager.busy = false;
                    }
                }
                return;
            }
            default: {
                // verify the six-digit login code
                MainActivity mainActivity = this.activity;
                LoginState loginState = mainActivity.loginState;
                // Verification runs only from state 3 with a challenge present. It moves to 4
                // during the call, to 5 on success, and to 6 on a non-retryable failure.
                String code = RadioUtils.trimOrEmpty(this.value);
                int state = loginState.state;
                int nextState = 3;
                verify: {
                    if (state == 3 && loginState.challenge != null) {
                        // \d matches only ASCII digits here, so values such as "12345" or "abcdef"
                        // set CODE_INVALID and leave state at 3 so the user can retry.
                        if (!code.matches("\\d{6}")) {
                            loginState.errorCode = "CODE_INVALID";
                        } else {
                            loginState.state = 4;
                            loginState.errorCode = "";
                            try {
                                AccountSession2 verified = ((AccountApiClient)loginState.client).verifyPhoneLogin((String)((ChallengeHolder)loginState.challenge).id, loginState.account, code);
                                // The session is rebuilt with a trailing 0 and checked against the
                                // current time. An invalid session goes through setError with
                                // SESSION_INVALID and leaves the verify block.
                                AccountSession2 session = new AccountSession2(verified.accountId, verified.sessionId, verified.sessionToken, verified.expiresAtMillis, 0);
                                if (!session.isValidAt(System.currentTimeMillis())) {
                                    loginState.setError("SESSION_INVALID");
                                    break verify;
                                }
                                loginState.session = session;
                                UserDataStore store = (UserDataStore)loginState.store;
                                if (store != null) {
                                    AccountSessionStore sessionStore = (AccountSessionStore)store.store;
                                    // If saving fails, the stored session is cleared, but the
                                    // login still completes in memory.
                                    try {
                                        sessionStore.saveSession(session.toJson());
                                    }
                                    catch (Exception exception) {
                                        sessionStore.clear();
                                    }
                                }
                                loginState.state = 5;
                                loginState.errorCode = "";
                                loginState.challenge = null;
                                loginState.account = "";
                            }
                            catch (ApiException2 accountException) {
                                String error = accountException.code;
                                if (error.isEmpty()) {
                                    error = "LOGIN_VERIFY_FAILED";
                                }
                                loginState.errorCode = error;
                                // CODE_INVALID and NETWORK_ERROR are retryable: state returns to 3
                                // and the challenge is kept. Any other code, including an empty
                                // one mapped to LOGIN_VERIFY_FAILED, moves to 6 and drops the
                                // challenge and account.
                                if (!"CODE_INVALID".equals(error) && !"NETWORK_ERROR".equals(error)) {
                                    nextState = 6;
                                }
                                loginState.state = nextState;
                                if (nextState == 6) {
                                    loginState.challenge = null;
                                    loginState.account = "";
                                }
                            }
                        }
                    } else {
                        loginState.setError("CHALLENGE_INVALID");
                    }
                }
                LoginState current = mainActivity.loginState;
                // Both state 5 and a session are required, so every failure path skips restoring
                // the activity session.
                boolean loggedIn = current.state == 5 && current.session != null;
                if (loggedIn) {
                    AccountSession accountSession = mainActivity.accountSession;
                    if (accountSession != null) {
                        accountSession.restore(System.currentTimeMillis());
                        mainActivity.onSessionRestored(mainActivity.accountSession.session);
                    }
                }
                // This task is posted on every outcome of this branch, carrying the loggedIn
                // result.
                mainActivity.runOnUiThread(new ActivityUiTask(mainActivity, loggedIn, 3));
                return;
            }
        }
    }
}

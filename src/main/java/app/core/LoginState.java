/*
 * Mutable login flow state used by the code-verification task: account, errorCode and an int state
 * track progress, while client, store, challenge and session are untyped holders that callers
 * cast. The two-object constructor starts in state 1 with an API client and a library store. The
 * string constructors fill every holder with a trimmed string (empty for null) and clamp state to
 * at least 0.
 */
package app.core;

public final class LoginState {
    public String account;
    public String errorCode;
    public final Object client;
    public final Object store;
    public Object challenge;
    public Object session;
    public int state;

    public LoginState(String account, String errorCode, String client) {
        this(account, errorCode, client, "", "", "", 0);
    }

    /**
     * Failure transition: sets state to 6 and clears challenge and account, so a later
     * verification attempt finds no challenge.
     */
    public void setError(String errorMessage) {
        this.state = 6;
        this.errorCode = RadioUtils.trimOrEmpty(errorMessage);
        this.challenge = null;
        this.account = "";
    }

    public LoginState(AccountApiClient accountApiClient, UserDataStore libraryStore) {
        this.account = "";
        this.state = 1;
        this.errorCode = "";
        this.client = accountApiClient;
        this.store = libraryStore;
    }

    public LoginState(String account, String errorCode, String client, String store, String challenge, String session, int state) {
        // account keeps surrounding whitespace, unlike the other strings, which are trimmed.
        this.account = account == null ? "" : account;
        this.errorCode = errorCode == null ? "" : errorCode.trim();
        this.client = client == null ? "" : client.trim();
        this.store = store == null ? "" : store.trim();
        this.challenge = challenge == null ? "" : challenge.trim();
        this.session = session == null ? "" : session.trim();
        this.state = Math.max(0, state);
    }
}

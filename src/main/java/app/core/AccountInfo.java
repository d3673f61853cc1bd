/*
 * Immutable snapshot of the account shown to the user: display name, account id, session id, login
 * method, whether the user is logged in, and whether login can be offered.
 */
package app.core;

public final class AccountInfo {
    public final String displayName;
    public final String accountId;
    public final String sessionId;
    public final String loginMethod;
    public final boolean loggedIn;
    public final boolean loginAvailable;

    public AccountInfo(
        String displayName,
        String accountId,
        String sessionId,
        String loginMethod,
        boolean loggedIn,
        boolean loginAvailable
    ) {
        this.displayName = displayName;
        this.accountId = accountId;
        // Only the session id passes through RadioUtils.trimOrEmpty; the other strings are stored
        // exactly as passed.
        this.sessionId = RadioUtils.trimOrEmpty(sessionId);
        this.loginMethod = loginMethod;
        this.loggedIn = loggedIn;
        this.loginAvailable = loginAvailable;
    }

    /**
     * Builds a logged-out entry for the given id with an empty session and login still offered.
     */
    public static AccountInfo createDefault(String accountId) {
        return new AccountInfo(
            "Acme Radio 账户",
            accountId,
            "",
            "微信登录",
            false,
            true
        );
    }
}

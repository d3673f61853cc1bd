package app.core;

/**
 * An identity bound to an account (AccountApiClient.verifyPhoneBind builds the phone one, kind 4):
 * the account id, the identity id and the display hint, each trimmed with null as "".
 */
public final class AccountIdentity {
    public final String accountId;
    public final int kind;
    public final String identityId;
    public final String displayHint;

    public AccountIdentity(String accountId, int kind, String identityId, String displayHint) {
        this.accountId = RadioUtils.trimOrEmpty(accountId);
        this.kind = kind;
        this.identityId = RadioUtils.trimOrEmpty(identityId);
        this.displayHint = RadioUtils.trimOrEmpty(displayHint);
    }
}

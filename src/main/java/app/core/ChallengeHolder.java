package app.core;

/**
 * A login challenge, built in two ways. AccountApiClient's phone start calls give the resend delay,
 * the expiry and the challenge id; isValid needs a non-empty id. AccountSession.restore pairs a
 * restored WeChat challenge (holder) with its device id (state).
 */
public final class ChallengeHolder {
    public final int retryAfterSeconds;
    public final Long expiresAt;
    public final String id;
    public final Object holder;
    public final Object state;

    public ChallengeHolder(int retryAfterSeconds, Long expiresAt, String id) {
        this.retryAfterSeconds = retryAfterSeconds;
        this.expiresAt = expiresAt;
        this.id = RadioUtils.trimOrEmpty(id);
        this.holder = null;
        this.state = null;
    }

    public ChallengeHolder(Object holder, Object state) {
        this.retryAfterSeconds = 0;
        this.expiresAt = null;
        this.id = "";
        this.holder = holder;
        this.state = state;
    }

    public boolean isValid() {
        return !id.isEmpty();
    }
}

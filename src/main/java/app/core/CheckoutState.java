/*
 * Tracks a login or checkout flow as a numeric step plus an error code and a notice. reset returns
 * to step 1 and clears the stored session through cancelTarget. fail jumps to step 8 and keeps the
 * trimmed error code. Both drop any pending request through resetNotice, which also notifies
 * resetTarget when one is set.
 */
package app.core;

import app.audio.Payload;

public final class CheckoutState {

    public final ApiClient2 store;

    public final WeChatAuthHelper sink;

    public final UserDataStore cancelTarget;

    public final UserDataStore resetTarget;

    public AccountSession session;

    public Payload pendingRequest;

    public int step;

    public String errorCode;

    public String notice;

    public CheckoutState(ApiClient2 store, WeChatAuthHelper sink, UserDataStore cancelTarget, UserDataStore resetTarget) {
        this.step = 1;
        this.errorCode = "";
        this.notice = "";
        this.store = store;
        this.sink = sink;
        this.cancelTarget = cancelTarget;
        this.resetTarget = resetTarget;
    }

    public void resetNotice() {
        pendingRequest = null;
        notice = "";
        if (resetTarget != null) {
            resetTarget.resetNotice();
        }
    }

    public void reset() {
        if (cancelTarget != null) {
            ((AccountSessionStore) cancelTarget.store).clearSession();
        }
        session = null;
        step = 1;
        errorCode = "";
        resetNotice();
    }

    public void fail(String errorCode) {
        step = 8;
        this.errorCode = RadioUtils.trimOrEmpty(errorCode);
        resetNotice();
    }

    /**
     * Step 5 counts as paying only while a session is held.
     */
    public boolean isPaying() {
        return step == 5 && session != null;
    }

}

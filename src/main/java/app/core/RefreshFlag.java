package app.core;

/** Whether a refresh is still pending; MainActionTask 26 clears it and redraws. */
public final class RefreshFlag {
    public final boolean pending;

    public RefreshFlag(boolean pending) {
        this.pending = pending;
    }
}

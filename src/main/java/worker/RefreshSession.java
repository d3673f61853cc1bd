package worker;

/**
 * One subscription refresh that PendingCheckTask runs: the controller it refreshes, the executor its
 * next step runs on, and whether the session was cancelled meanwhile (read and set under its lock).
 */
public final class RefreshSession {
    public final Object controller;
    public final Object executor;
    public boolean cancelled;

    public RefreshSession(Object controller, Object executor) {
        this.controller = controller;
        this.executor = executor;
    }

    public synchronized void cancel() {
        cancelled = true;
    }
}

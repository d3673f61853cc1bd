/*
 * Runs a two-step check tied to a RefreshSession. Mode 0 refreshes the subscription through the
 * session's controller. Only if that succeeds and the session is not cancelled does it queue a
 * mode-1 copy on the session's executor. Mode 1 then runs nextStep unless the session was
 * cancelled meanwhile. The cancelled flag is read under the session's lock, and it is checked
 * again in mode 1 because cancellation can happen while the follow-up waits in the executor.
 */
package app.core;

import worker.RefreshSession;

public final class PendingCheckTask implements Runnable {
    public final RefreshSession session;
    public final int mode;
    public final MainActionTask nextStep;

    public PendingCheckTask(RefreshSession session, MainActionTask nextStep, int mode) {
        this.mode = mode;
        this.session = session;
        this.nextStep = nextStep;
    }

    private final void checkAndReschedule() {
        RefreshSession current = this.session;
        // A failed refresh returns false and ends the chain here, so nextStep never runs for this
        // check.
        boolean refreshed = ((ProSubscriptionController) current.controller).refreshSubscription();
        if (refreshed) {
            boolean cancelled;
            synchronized (current) {
                cancelled = current.cancelled;
            }

            if (!cancelled) {
                PendingCheckTask followUp = new PendingCheckTask(current, this.nextStep, 1);
                ((androidx.media3.exoplayer.video.c_2) current.executor).execute(followUp);
            }
        }

    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        switch (currentMode) {
            case 0:
                this.checkAndReschedule();
                break;
            default:
                RefreshSession current = this.session;
                boolean cancelled;
                synchronized (current) {
                    cancelled = current.cancelled;
                }

                if (!cancelled) {
                    this.nextStep.run();
                }
        }

    }
}

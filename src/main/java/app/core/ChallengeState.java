/*
 * Tracks a selection challenge with time-limited pending and locked flags, using a clock value
 * supplied by the caller. select first expires those flags against now. It then accepts a
 * non-negative index only when the state is not locked and the index differs from the last
 * accepted one, marking it pending for 400 ms. reset returns to the idle state with lastIndex set
 * to -1.
 */
package app.core;

public final class ChallengeState {
    public boolean locked;
    public boolean pending;
    public double progress;
    public Long lockUntil;
    public Long pendingUntil;
    public int lastIndex = -1;

    public final Selection select(int index, long now) {
        Long pendingUntil = this.pendingUntil;
        if (pendingUntil != null && now >= pendingUntil) {
            this.pending = false;
            this.pendingUntil = null;
        }
        Long lockUntil = this.lockUntil;
        if (lockUntil != null && now >= lockUntil) {
            this.locked = false;
            this.lockUntil = null;
        }
        // Only locked blocks a selection; pending does not. Repeating the last index is refused
        // even after pending expires.
        if (index >= 0 && !this.locked) {
            if (index == this.lastIndex) {
                return new Selection(false, -1);
            }
            this.pending = true;
            this.lastIndex = index;
            // Example: select(2, 1000) sets pendingUntil to 1400, and any later call with now of
            // 1400 or more clears pending.
            this.pendingUntil = now + 400L;
            return new Selection(true, index);
        }
        return new Selection(false, -1);
    }

    public final void reset() {
        this.locked = false;
        this.pending = false;
        this.progress = 0.0;
        this.lockUntil = null;
        this.pendingUntil = null;
        this.lastIndex = -1;
    }
}

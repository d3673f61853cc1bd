/*
 * A Runnable that changes target.latencySeconds when run. op 0 resets it to 0.0, op 1 adds one, and any
 * other value subtracts one.
 */
package app.core;

public final class CounterAction implements Runnable {
    public final int op;
    public final LyricMatcher target;

    public CounterAction(LyricMatcher lyricTimer, int i) {
        this.op = i;
        this.target = lyricTimer;
    }

    private void runCase0() {
        this.target.latencySeconds = 0.0d;
    }

    private void runCase1() {
        this.target.latencySeconds += 1.0d;
    }

    private void runCase2() {
        this.target.latencySeconds -= 1.0d;
    }

    @Override
    public final void run() {
        // Every op other than 0 and 1 falls to the decrement, so 2, -1 and 7 all subtract.
        switch (this.op) {
            case 0:
                runCase0();
                return;
            case 1:
                runCase1();
                return;
            default:
                runCase2();
                return;
        }
    }
}

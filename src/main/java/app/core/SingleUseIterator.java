/*
 * A cursor over one Row. next returns it on the first call and null after that, hasNext always
 * reports false, and close does nothing.
 */
package app.core;

public final class SingleUseIterator implements ClosableIterator {
    public final SampleResult item;
    public boolean consumed;

    public SingleUseIterator(SampleResult row) {
        this.item = row;
        this.consumed = false;
    }

    @Override
    public final void close() {
    }

    @Override
    public final SampleResult next() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.item;
    }

    @Override
    public final boolean hasNextEntry() {
        return false;
    }
}

/*
 * A cursor over one Row. next returns it on the first call and null after that, hasNext always
 * reports false, and close does nothing.
 */
package app.core;

public final class SingleUseIterator implements CloseableCursor {
    public final Row item;
    public boolean consumed;

    public SingleUseIterator(Row row) {
        this.item = row;
        this.consumed = false;
    }

    @Override
    public final void close() {
    }

    @Override
    public final Row next() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.item;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }
}

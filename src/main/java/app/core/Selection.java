/*
 * Immutable pair of an index and an accepted flag; the two constructors take the same values in
 * either argument order.
 */
package app.core;

public final class Selection {
    public final int index;
    public final boolean accepted;

    public Selection(int index, boolean accepted) {
        this.index = index;
        this.accepted = accepted;
    }

    public Selection(boolean accepted, int index) {
        this.accepted = accepted;
        this.index = index;
    }
}

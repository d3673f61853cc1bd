/*
 * A Predicate bound to one PlaybackTarget that accepts any candidate LibraryStore.sameStation
 * treats as the same station. and, negate and or forward to the Predicate default methods, so they
 * compose as java.util.function.Predicate defaults would.
 */
package app.core;

import java.util.function.Predicate;

public final class ItemPredicate implements Predicate {
    public final LibraryStore owner;
    public final StationInfo item;

    public ItemPredicate(LibraryStore owner, StationInfo item) {
        this.owner = owner;
        this.item = item;
    }

    public final Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public final Predicate negate() {
        return Predicate.super.negate();
    }

    public final Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException if it is tested against anything other than a
        // PlaybackTarget.
        StationInfo candidate = (StationInfo) obj;
        this.owner.getClass();
        return LibraryStore.sameStation(candidate, this.item);
    }
}

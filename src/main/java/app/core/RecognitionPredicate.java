/*
 * A predicate that is true for a PendingMutation whose type contains the substring "recognition",
 * compared case-sensitively; and, negate and or use the interface defaults.
 */
package app.core;

import java.util.function.Predicate;

public final class RecognitionPredicate implements Predicate {
    public final Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public final Predicate negate() {
        return Predicate.super.negate();
    }

    public final Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return ((PendingMutation) obj).type.contains("recognition");
    }
}

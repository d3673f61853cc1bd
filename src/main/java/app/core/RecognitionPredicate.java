package app.core;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Selects pending mutations by their type string.
 */
public final class RecognitionPredicate implements Predicate {
    public final Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public final Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Matches when type contains "recognition" anywhere; type must not be null.
        return ((PendingMutation) obj).type.contains("recognition");
    }
}

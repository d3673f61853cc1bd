/*
 * A predicate whose test is chosen by variant. Variant 0 takes Map.Entry elements and is true when
 * the entry's key is absent from the Set held in other. Every other variant compares a
 * TimedEntry's station with the StationInfo held in other.
 */
package app.core;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int variant;
    public final Object other;

    public FilterPredicate(int i, Object obj) {
        this.variant = i;
        this.other = obj;
    }

    public final Predicate and(Predicate predicate) {
        int i = this.variant;
        return Predicate.super.and(predicate);
    }

    @Override
    public final Predicate negate() {
        switch (this.variant) {
            case 0:
            default:
                return Predicate.super.negate();
        }
    }

    public final Predicate or(Predicate predicate) {
        int i = this.variant;
        return Predicate.super.or(predicate);
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.variant) {
            case 0:
                Object key = ((Map.Entry) obj).getKey();
                return !((Set) this.other).contains(key);
            default:
                StationInfo stationInfo = ((TimedEntry) obj).authRecord;
                String str = stationInfo.name;
                StationInfo stationInfo2 = (StationInfo) this.other;
                // Either match is enough; e.g. the same name with a different playable URL still
                // counts as a match, as does a shared URL under another name.
                return str.equals(stationInfo2.name) || stationInfo.getPlayableUrl().equals(stationInfo2.getPlayableUrl());
        }
    }
}

/*
 * A predicate that compares one field of each element with value, where variant chooses the
 * element type. Variants 0, 1 and 3 match the id of a PendingMutation, Folder or TrackRecord; 2
 * matches a Map.Entry's String value; 4 matches an exact String. An element of any other type
 * throws ClassCastException.
 */
package app.core;

import java.util.Map;
import java.util.function.Predicate;

public final class ValueMatchPredicate implements Predicate {
    public final int variant;
    public final String value;

    public ValueMatchPredicate(String str, int i) {
        this.variant = i;
        this.value = str;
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
                // The element's field is the receiver of equals, so a null field throws while a
                // null value simply gives false.
                return ((PendingMutation) obj).mutationId.equals(this.value);
            case 1:
                return ((Folder) obj).id.equals(this.value);
            case 2:
                return ((String) ((Map.Entry) obj).getValue()).equals(this.value);
            case 3:
                return ((TrackRecord) obj).id.equals(this.value);
            case 4:
                return ((String) obj).equals(this.value);
            default:
                // Other variants ignore case, so "Jazz" matches "jazz".
                return ((String) obj).equalsIgnoreCase(this.value);
        }
    }
}

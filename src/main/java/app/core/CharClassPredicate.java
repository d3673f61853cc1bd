/*
 * An IntPredicate over character codes, whose test depends on variant. Variant 2 accepts letters
 * according to Character.isLetter; every other variant accepts values below 128, the ASCII range.
 * and, negate and or just use the interface defaults.
 */
package app.core;

import java.util.function.IntPredicate;

public final class CharClassPredicate implements IntPredicate {
    public final int variant;

    public CharClassPredicate(int i) {
        this.variant = i;
    }

    @Override
    public final IntPredicate and(IntPredicate intPredicate) {
        int i = this.variant;
        return IntPredicate.super.and(intPredicate);
    }

    @Override
    public final IntPredicate negate() {
        int i = this.variant;
        return IntPredicate.super.negate();
    }

    public final IntPredicate or(IntPredicate intPredicate) {
        int i = this.variant;
        return IntPredicate.super.or(intPredicate);
    }

    @Override // java.util.function.IntPredicate
    public final boolean test(int i) {
        switch (this.variant) {
            case 0:
                return i < 128;
            case 1:
                return i < 128;
            case 2:
                // The cast keeps only the low 16 bits, so a supplementary code point such as
                // 0x1F600 is tested as 0xF600.
                return Character.isLetter((char) i);
            default:
                return i < 128;
        }
    }
}

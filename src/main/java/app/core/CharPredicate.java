/*
 * Tests integer character codes for one of two rules chosen by mode: mode 2 accepts letters, and
 * every other mode accepts only values below 128, the ASCII range.
 */
package app.core;

import java.util.function.IntPredicate;

public final class CharPredicate implements IntPredicate {

    public final int mode;

    public CharPredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean test(int code) {
        switch (mode) {
            case 0:
                return code < 128;
            case 1:
                return code < 128;
            case 2:
                // The cast keeps only the low 16 bits, so a code point above 0xFFFF is tested as a
                // different char.
                return Character.isLetter((char) code);
            default:
                return code < 128;
        }
    }
}

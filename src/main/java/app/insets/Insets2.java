/*
 * Immutable four-sided inset value that converts to and from android.graphics.Insets and compares
 * by value; the all-zero case is served by the single shared NONE instance.
 */
package app.insets;

import android.graphics.Insets;

public final class Insets2 {
    public static final Insets2 NONE = new Insets2(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets2(int left, int top, int right,
                    int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets2 of(int left, int top, int right, int bottom) {
        // The OR is zero only when all four ints are zero, so any nonzero value, negative ones
        // included, creates a new instance.
        if ((left | top | right | bottom) == 0) {
            return NONE;
        }
        return new Insets2(left, top, right, bottom);
    }

    /**
     * android.graphics.Insets exists only from API 29, so both conversions need that level at
     * runtime.
     */
    public static Insets2 fromPlatform(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public final Insets toPlatform() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Insets2.class != obj.getClass()) {
            return false;
        }
        Insets2 insets = (Insets2) obj;
        return bottom == insets.bottom && left == insets.left
                && right == insets.right && top == insets.top;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual 31 multiplier in left, top, right, bottom order, so
        // (1, 2, 3, 4) gives 31810. It uses the same four fields as equals, so equal values hash
        // equally.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public final String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}

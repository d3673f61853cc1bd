package app.core;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Layout factory functional interface.
 */
public interface LayoutFactory {
    /**
     * Creates a layout instance.
     *
     * @param horizontal {@code true} for horizontal; {@code false} for vertical.
     * @return linear layout.
     */
    LinearLayout createLayout(boolean horizontal);

    /** A LinearLayout of the given orientation (0 horizontal, 1 vertical). */
    static LinearLayout linearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    /** The same as {@link #linearLayout}, with the arguments the other way round. */
    static LinearLayout create(int orientation, Context context) {
        return linearLayout(context, orientation);
    }

    /** text.substring(start, length - count): drops count characters from the end. */
    static String dropLast(int count, int start, String text) {
        return text.substring(start, text.length() - count);
    }

    /** The value trimmed, or fallback when the value is null or trims to empty. */
    static String orDefault(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The prefs value saved for a discover view mode: the mode number as text. */
    static String modeKey(int mode) {
        return String.valueOf(mode);
    }

    /** Membership tiers 1 to 4 are free, basic, plus and pro; any other value throws. */
    static String tierName(int tier) {
        switch (tier) {
            case 1:
                return "free";
            case 2:
                return "basic";
            case 3:
                return "plus";
            case 4:
                return "pro";
            default:
                throw null;
        }
    }

    /** The tier whose {@link #tierName} equals name; 1 (free) when none does. */
    static int parseTier(String name) {
        for (int tier = 1; tier <= 4; tier++) {
            if (tierName(tier).equals(name)) {
                return tier;
            }
        }
        return 1;
    }

    /** Subscription status names for codes 1 to 7; 7 is "free". Any other value throws. */
    static String statusName(int status) {
        switch (status) {
            case 1:
                return "active";
            case 2:
                return "trialing";
            case 3:
                return "grace_period";
            case 4:
                return "billing_retry";
            case 5:
                return "expired";
            case 6:
                return "revoked";
            case 7:
                return "free";
            default:
                throw null;
        }
    }
}

/*
 * Static helpers that map strings to small int codes: authorization states, authorization outcomes
 * and payment outcomes. parseAuthState is lenient: it trims, lowercases with Locale.ROOT so the
 * result does not depend on the device locale, and returns 1 for null or unknown text. The two
 * outcome parsers match exact upper-case names and throw on anything else, so "approved" is
 * rejected.
 */
package app.core;

import java.util.Locale;

public abstract class WeChatAuthCodes {
    // State 3 is the authorized state; 0 is not a valid state
    public static boolean isNotAuthorized(int i) {
        if (i == 0) {
            throw null;
        }
        return i != 3;
    }

    public static int parseAuthState(String str) {
        String lowerCase = str == null ? "" : str.trim().toLowerCase(Locale.ROOT);
        // Each state has a distinct name, so at most one matches; e.g. " Authorized " becomes
        // "authorized" and returns 3.
        int[] states = {1, 2, 3};
        int length = states.length;
        for (int i2 = 0; i2 < length; i2++) {
            int i3 = states[i2];
            String name;
            if (i3 == 1) {
                name = "not_configured";
            } else if (i3 == 2) {
                name = "authorization_required";
            } else {
                if (i3 != 3) {
                    throw null;
                }
                name = "authorized";
            }
            if (name.equals(lowerCase)) {
                return i3;
            }
        }
        return 1;
    }

    /**
     * The codes run from 1 to 5 in the order checked; null throws NullPointerException and an
     * unknown name throws IllegalArgumentException.
     */
    public static int parseAuthOutcome(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("APPROVED")) {
            return 1;
        }
        if (str.equals("CANCELLED")) {
            return 2;
        }
        if (str.equals("DENIED")) {
            return 3;
        }
        if (str.equals("FAILED")) {
            return 4;
        }
        if (str.equals("INVALID")) {
            return 5;
        }
        throw new IllegalArgumentException("No enum constant fm.shiyin.android.WeChatAuthCallback.Outcome.".concat(str));
    }

    /**
     * Same scheme as parseAuthOutcome, with codes 1 to 4 for the payment names.
     */
    public static int parsePaymentOutcome(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("RETURNED")) {
            return 1;
        }
        if (str.equals("CANCELLED")) {
            return 2;
        }
        if (str.equals("FAILED")) {
            return 3;
        }
        if (str.equals("INVALID")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant fm.shiyin.android.WeChatPaymentCallback.Outcome.".concat(str));
    }
}

/*
 * Parses callback strings into int outcome codes; the two outcome parsers are strict, while the
 * authorization parser is lenient and has a fallback.
 */
package app.core;

import java.util.Locale;


public abstract class CallbackOutcomes {
    /**
     * Exact, case-sensitive match from "APPROVED" as 1 through "INVALID" as 5; null throws
     * NullPointerException and any other text throws IllegalArgumentException.
     */
    public static int parseWeChatAuthOutcome(String raw) {
        if (raw == null) {
            throw new NullPointerException("Name is null");
        }
        return switch (raw) {
            case "APPROVED" -> 1;
            case "CANCELLED" -> 2;
            case "DENIED" -> 3;
            case "FAILED" -> 4;
            case "INVALID" -> 5;
            default -> throw new IllegalArgumentException("No enum constant fm.shiyin.android.WeChatAuthCallback.Outcome." + raw);
        };
    }

    /**
     * Same contract with four values, from "RETURNED" as 1 to "INVALID" as 4.
     */
    public static int parseWeChatPaymentOutcome(String raw) {
        if (raw == null) {
            throw new NullPointerException("Name is null");
        }
        return switch (raw) {
            case "RETURNED" -> 1;
            case "CANCELLED" -> 2;
            case "FAILED" -> 3;
            case "INVALID" -> 4;
            default -> throw new IllegalArgumentException("No enum constant fm.shiyin.android.WeChatPaymentCallback.Outcome." + raw);
        };
    }

    public static int parseAuthorizationState(String raw) {
        // Trimmed and lower-cased with Locale.ROOT, so " Authorized " yields 3; null, blank or
        // unknown text falls back to 1, not_configured.
        String normalized = (raw == null ? "" : raw.trim()).toLowerCase(Locale.ROOT);
        for (int state : new int[] {1, 2, 3}) {
            String name = switch (state) {
                case 1 -> "not_configured";
                case 2 -> "authorization_required";
                case 3 -> "authorized";
                // throw null raises NullPointerException for any state outside 1..3.
                default -> throw null;
            };
            if (name.equals(normalized)) {
                return state;
            }
        }
        return 1;
    }
}

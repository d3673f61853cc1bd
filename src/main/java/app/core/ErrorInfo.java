/*
 * Carries an error code and a message, normalised according to a variant number.
 */
package app.core;

public final class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, int variant, String message) {
        super();
        // Variants 1 and 3 and any unknown variant turn a null message into empty; variant 2 keeps
        // null. Variant 4 rejects code 0 with NullPointerException and trims the message, which
        // must then be non-null.
        switch (variant) {
            case 1:
                this.code = code;
                this.message = message == null ? "" : message;
                return;
            case 2:
                this.code = code;
                this.message = message;
                return;
            case 3:
                this.code = code;
                this.message = message == null ? "" : message;
                return;
            case 4:
                if (code == 0) throw null;
                this.code = code;
                this.message = message.trim();
                return;
            default:
                this.code = code;
                this.message = message == null ? "" : message;
                return;
        }
    }
}

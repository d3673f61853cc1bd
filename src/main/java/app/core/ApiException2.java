/*
 * Checked exception carrying a trimmed short code beside its message. decodingError builds the one
 * for unparseable or incomplete replies, with code DECODING_ERROR.
 */
package app.core;

/** Typed account/billing/session error. */
public final class ApiException2 extends Exception {
    public static final int defaultCode = 0;
    public final String code;

    public ApiException2(String message, String code, Exception cause) {
        super(message, cause);
        this.code = code.trim();
    }

    public static ApiException2 decodingError(Exception cause) {
        return new ApiException2("账户服务返回数据无效", "DECODING_ERROR", cause);
    }
}

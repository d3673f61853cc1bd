/*
 * An IOException that carries a numeric code; the message is kept both in its own field and in the
 * superclass.
 */
package app.core;

import java.io.IOException;

public final class ApiException3 extends IOException {
    public final int code;
    public final String message;

    public ApiException3(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}

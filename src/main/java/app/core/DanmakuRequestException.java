/*
 * Signals a failed danmaku request. A blank or null reason gets a default message, while the
 * reason field holds the trimmed reason or "".
 */
package app.core;

import java.io.IOException;

public final class DanmakuRequestException extends IOException {
    public final String reason;

    public DanmakuRequestException(String reason) {
        super(reason != null && !reason.trim().isEmpty() ? reason.trim() : "danmaku_request_failed");
        this.reason = reason == null ? "" : reason.trim();
    }
}

/*
 * Value object that pairs a RecognitionData payload with normalized text and a timestamp. Equality
 * and hashing compare the payload by its JSON string, not by identity.
 */
package app.core;

import java.util.Objects;

import app.lyrics.RecognitionData;

public final class InsightFeedback {

    public final RecognitionData payload;
    public final String text;
    public final long timestamp;

    /**
     * A null payload is rejected. The text passes through RadioUtils.trimOrEmpty, and a negative
     * timestamp is clamped, so -5 becomes 0.
     */
    public InsightFeedback(RecognitionData payload, String text, long timestamp) {
        if (payload != null) {
            this.payload = payload;
            this.text = RadioUtils.trimOrEmpty(text);
            this.timestamp = Math.max(0L, timestamp);
            return;
        }
        throw new IllegalArgumentException("payload is required");
    }

    /**
     * Any serialization failure yields "". Two payloads that both fail to serialize therefore
     * compare equal if their text and timestamp match.
     */
    public String payloadJson() {
        try {
            return this.payload.toJson().toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsightFeedback)) {
            return false;
        }
        InsightFeedback that = (InsightFeedback) obj;
        // The cheap timestamp check runs first, before both payloads are serialized.
        if (this.timestamp != that.timestamp) {
            return false;
        }
        if (text.equals(that.text) && payloadJson().equals(that.payloadJson())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal objects get equal hashes.
        return Objects.hash(new Object[]{payloadJson(), text, timestamp});
    }
}

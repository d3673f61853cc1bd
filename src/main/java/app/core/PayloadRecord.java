/*
 * Wraps a RadioBrowserClient payload with a title and a timestamp. The constructor rejects a null
 * payload, trims the title null-safely and clamps a negative timestamp to 0. equals and hashCode
 * compare the payload by its JSON text, so two different payload objects with the same JSON count
 * as equal.
 */
package app.core;

import java.util.Objects;

public final class PayloadRecord {
    public final RadioBrowserClient payload;
    public final String title;
    public final long timestamp;

    public PayloadRecord(RadioBrowserClient radioBrowserClient, String str, long j) {
        if (radioBrowserClient == null) {
            throw new IllegalArgumentException("payload is required");
        }
        this.payload = radioBrowserClient;
        this.title = RadioUtils.trimNullSafe(str);
        this.timestamp = Math.max(0L, j);
    }

    /**
     * Any serialization failure yields "", so two records whose payloads both fail to serialize
     * compare equal on this part.
     */
    public final String payloadText() {
        try {
            return this.payload.toJson().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadRecord)) {
            return false;
        }
        PayloadRecord payloadRecord = (PayloadRecord) obj;
        // The timestamp and title are compared first, so the JSON is built only when both already
        // match.
        return this.timestamp == payloadRecord.timestamp && this.title.equals(payloadRecord.title) && payloadText().equals(payloadRecord.payloadText());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(payloadText(), this.title, Long.valueOf(this.timestamp));
    }
}

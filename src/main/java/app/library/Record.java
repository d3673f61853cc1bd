/*
 * Holds a timestamp, text and an opaque payload, either a string or an ArtistAliasRegistry; only
 * the first constructor replaces nulls with empty strings and clamps negative timestamps to zero.
 */
package app.library;

import app.core.ArtistAliasRegistry;

public final class Record {
    public final Object payload;
    public String text;
    public long timestamp;

    public Record(long timestamp, String text, String payload) {
        this.text = text == null ? "" : text;
        this.payload = payload == null ? "" : payload;
        this.timestamp = Math.max(0L, timestamp);
    }

    public Record(long timestamp, String text, ArtistAliasRegistry alias) {
        this.timestamp = timestamp;
        this.text = text;
        this.payload = alias;
    }

    public Record(String payload) {
        this.payload = payload;
    }
}

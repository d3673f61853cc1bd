/*
 * Value key made of two strings, each trimmed and with null mapped to empty. Because of this,
 * equals and hashCode treat null, empty and whitespace-only input alike; for example, new
 * SourceKey(" a ", null) equals new SourceKey("a", "").
 */
package app.core;

import java.util.Objects;

public final class SourceKey {
    public final String source;
    public final String key;

    public SourceKey(String source, String key) {
        this.source = source == null ? "" : source.trim();
        this.key = key == null ? "" : key.trim();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SourceKey)) {
            return false;
        }
        SourceKey sourceKey = (SourceKey)object;
        return Objects.equals(this.source, sourceKey.source) && Objects.equals(this.key, sourceKey.key);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.source, this.key);
    }
}

/*
 * Immutable value key made of four strings, a limit and a flag, normalised on construction so that
 * equal content compares and hashes equal.
 */
package app.core;

import java.util.Objects;

public final class TextKey {
    public final boolean enabled;
    public final String label;
    public final String primary;
    public final String secondary;
    public final String tertiary;
    public final int limit;

    public TextKey(String primaryText, String secondaryText, int limitValue, boolean enabled, String tertiaryText, String labelText) {
        super();
        // Each string is trimmed and null becomes empty, so null, "" and "  " all give the same
        // key and equals never sees null.
        String value = primaryText == null ? "" : primaryText.trim();
        primary = value;
        value = secondaryText == null ? "" : secondaryText.trim();
        secondary = value;
        // Negative limits clamp to 0, so a key with a limit of -5 equals one with a limit of 0.
        limitValue = Math.max(0, limitValue);
        limit = limitValue;
        this.enabled = enabled;
        value = tertiaryText == null ? "" : tertiaryText.trim();
        tertiary = value;
        value = labelText == null ? "" : labelText.trim();
        label = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextKey)) return false;
        TextKey key = (TextKey) other;
        if (limit != key.limit || enabled != key.enabled || !Objects.equals(this.primary, key.primary) || !Objects.equals(this.secondary, key.secondary) || !Objects.equals(this.tertiary, key.tertiary) || !Objects.equals(this.label, key.label)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, keeping the two consistent for hash-based
        // collections.
        return Objects.hash(primary, secondary, limit, enabled, tertiary, label);
    }
}

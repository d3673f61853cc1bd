/*
 * Value key for a station. Two keys are equal when their codes match and their labels are equal,
 * with labels compared null-safely.
 */
package app.core;

import java.util.Objects;

public final class StationKey
{
    public final int code;
    public final String label;

    public StationKey(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    /**
     * equals and hashCode use the same two fields, so equal keys find the same entry in hash-based
     * maps and sets.
     */
    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof StationKey)) return false;

        StationKey that = (StationKey) other;
        return this.code == that.code && Objects.equals(this.label, that.label);
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(code, label);
    }
}

/*
 * Immutable pairing of a display label with an int value.
 */
package app.core;

public final class LabeledValue {

    public final String label;
    public final int value;

    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }
}

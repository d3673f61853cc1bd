/*
 * An immutable pair of a text and a count, with no checks on either value.
 */
package app.core;

public final class Label {
    public final int count;
    public final String text;

    public Label(String str, int i) {
        this.text = str;
        this.count = i;
    }
}

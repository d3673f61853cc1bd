/*
 * Marks a start and end position against a RecognitionSettings item. The constructor checks
 * neither their order nor their range.
 */
package app.core;

public final class Cursor {

    public final RecognitionSettings item;
    public final int start;
    public final int end;

    public Cursor(RecognitionSettings item, int start, int end) {
        this.item = item;
        this.start = start;
        this.end = end;
    }
}

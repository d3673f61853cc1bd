/*
 * Stores one lyric row's text, timing, box and rotation radii, normalizing the values on
 * construction.
 */
package app.core;

public final class LyricRow {

    public final String text;
    public final int startTime;
    public final int endTime;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int rotationRadiusX;
    public final int rotationRadiusY;
    /** A lyric row (LyricsState): whether it is the line that plays now. */
    public boolean active;

    /**
     * Builds a text-only row with every number zero, and marks whether it is active.
     */
    public LyricRow(String text, boolean active) {
        this(text, 0, 0, 0, 0, 0, 0, 0, 0);
        this.active = active;
    }

    public LyricRow(String rawText, int startTime, int endTime, int x, int y, int width, int height, int rotationRadiusX, int rotationRadiusY) {
        // rawText must be non-null. startTime is clamped to 0..100, while endTime, size and radii
        // are only floored at 0, and x, y are kept as given. For example, a startTime of 150
        // becomes 100.
        this.text = rawText.trim();
        this.startTime = Math.min(100, Math.max(0, startTime));
        this.endTime = Math.max(0, endTime);
        this.x = x;
        this.y = y;
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.rotationRadiusX = Math.max(0, rotationRadiusX);
        this.rotationRadiusY = Math.max(0, rotationRadiusY);
    }
}

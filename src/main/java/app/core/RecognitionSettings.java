/*
 * Immutable set of recognition parameters whose constructor normalizes its inputs.
 */
package app.core;

public final class RecognitionSettings {

    public final String name;
    public final int score;
    public final int count;
    public final int duration;
    public final int position;
    public final int limit;
    public final int sampleCount;
    public final int threshold;
    public final int maxLength;

    public RecognitionSettings(String name, int score, int count, int duration, int position, int limit, int sampleCount, int threshold, int maxLength) {
        // name must be non-null and is stored trimmed.
        this.name = name.trim();
        // score is clamped to 0–100: 150 becomes 100 and -3 becomes 0. count, limit, sampleCount,
        // threshold and maxLength are only floored at 0, and duration and position are stored as
        // given.
        this.score = Math.min(100, Math.max(0, score));
        this.count = Math.max(0, count);
        this.duration = duration;
        this.position = position;
        this.limit = Math.max(0, limit);
        this.sampleCount = Math.max(0, sampleCount);
        this.threshold = Math.max(0, threshold);
        this.maxLength = Math.max(0, maxLength);
    }
}

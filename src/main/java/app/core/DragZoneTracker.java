package app.core;

/**
 * Watches a drag against an anchor. The first direction found is kept in state, and later calls
 * return 1 until state is set back to 1.
 */
public final class DragZoneTracker {

    public final float threshold;
    public boolean enabled;
    public int state = 1;
    public float anchor;

    public DragZoneTracker(float threshold) {
        this.threshold = threshold;
    }

    /* Returns 2 once the position is at least the threshold below the anchor, 3 once it is at least the threshold above it, otherwise 1; a result other than 1 is kept in state. */
    public final int detectDirection(float position) {
        if (enabled && state == 1) {
            float anchor = this.anchor;
            float threshold = this.threshold;
            int direction;
            // A threshold of zero or less never reports a direction. Example: threshold 10, anchor
            // 100, position 88 gives delta -12, so the result is 2.
            if (!(threshold <= 0.0F)) {
                float delta = position - anchor;
                if (delta <= -threshold) {
                    direction = 2;
                } else if (delta >= threshold) {
                    direction = 3;
                } else {
                    direction = 1;
                }
            } else {
                direction = 1;
            }
            if (direction != 1) {
                state = direction;
            }
            return direction;
        }
        return 1;
    }
}

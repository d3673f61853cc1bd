/*
 * Immutable holder of a visibility flag, an active flag and an integer level, all set once at
 * construction.
 */
package app.core;

public final class DisplayState {
    public final boolean visible;
    public final boolean active;
    public final int level;

    public DisplayState(boolean visible, int level, boolean active) {
        this.level = level;
        this.visible = visible;
        this.active = active;
    }
}

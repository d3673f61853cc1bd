/*
 * Immutable shown, enabled and highlighted flags for a control, built by `of` from visibility and
 * a level resolved at a given time.
 */
package app.core;

public final class ControlState {

    public final boolean shown;

    public final boolean enabled;

    public final boolean highlighted;

    public ControlState(boolean shown, boolean enabled, boolean highlighted) {
        this.shown = shown;
        this.enabled = enabled;
        this.highlighted = highlighted;
    }

    public static ControlState of(MatchSettings matchSettings, long time, boolean visible) {
        if (!visible) {
            return new ControlState(false, false, false);
        }
        // A null `MatchSettings` counts as level 1, so it is never highlighted; only a resolved
        // level of exactly 4 sets highlighted.
        return new ControlState(true, true, (matchSettings == null ? 1 : matchSettings.resolveLevel(time)) == 4);
    }
}

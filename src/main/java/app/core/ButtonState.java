/*
 * Decides how a control button shows: hidden and disabled when not loading, otherwise shown and
 * enabled, buffering when the tier is 4.
 */
package app.core;

public final class ButtonState {
    public final boolean visible;
    public final boolean enabled;
    public final boolean buffering;

    public ButtonState(boolean visible, boolean enabled, boolean buffering) {
        this.visible = visible;
        this.enabled = enabled;
        this.buffering = buffering;
    }

    public static ButtonState computeControls(Entitlement2 context, long currentMs, boolean loading) {
        if (!loading) {
            return new ButtonState(false, false, false);
        }
        // A null context counts as tier 1, so buffering stays false.
        int level = context == null ? 1 : context.tier(currentMs);
        return new ButtonState(true, true, level == 4);
    }
}

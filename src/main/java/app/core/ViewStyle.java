/*
 * Derives the sizes, colors and flags for one item from its kind, active flag and strings, all
 * computed once in the constructor.
 */
package app.core;

public final class ViewStyle {

    public final String title;

    public final String type;

    public final int iconSize;

    public final int extraPadding;

    public final int spacing;

    public final int titleSize;

    public final int subtitleSize;

    public final int gap;

    public final int titleColor;

    public final int accentColor;

    public final int compassMode;

    public final boolean highlighted;

    public final String subtitle;

    public final boolean hasSubtitle;

    /**
     * A null title, type or subtitle is stored as an empty string.
     */
    public ViewStyle(int kind, String title, String type, boolean active, String subtitle) {
        this.title = title == null ? "" : title;
        if (type == null) {
            type = "";
        }
        this.type = type;
        // Kinds 1 and 7 use the large layout.
        boolean big = kind == 1 || kind == 7;
        this.iconSize = big ? 56 : 36;
        this.extraPadding = big ? 40 : 0;
        this.spacing = big ? 0 : 8;
        this.titleSize = big ? 20 : 17;
        this.subtitleSize = big ? 13 : 12;
        this.gap = big ? 5 : 7;
        // The large layout ignores `active`; in the small layout, active and inactive items get
        // different title colors.
        this.titleColor = big ? -16721409 : active ? -1 : -855638017;
        // Large or inactive items share one accent color; only small active items use the other.
        this.accentColor = (big || !active) ? -16721409 : -1;
        this.compassMode = "compass".equals(type) ? 1 : 0;
        // Highlighting applies only to small active items.
        this.highlighted = active && !big;
        if (subtitle == null) {
            subtitle = "";
        }
        this.subtitle = subtitle;
        // A null or empty subtitle gives false, but a whitespace-only subtitle counts as present.
        this.hasSubtitle = !subtitle.isEmpty();
    }
}

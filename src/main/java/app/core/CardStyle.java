/*
 * Immutable set of card display values built in one constructor: text arguments are trimmed, while
 * the icon name, text sizes and colors are fixed constants that no argument changes. Only
 * subtitle, caption and note go through trimOrEmpty, so only those three may be null; the other
 * string arguments are trimmed directly.
 */
package app.core;

public final class CardStyle {
    public final String title; public final String subtitle; public final String footer;
    public final String iconName; public final String label; public final String badge; public final String link;
    public final int accentColor; public final int titleSize; public final int subtitleSize; public final int footerSize;
    public final int width; public final int backgroundColor; public final int borderColor; public final int shadowColor;
    public final int textColor; public final int subtextColor; public final String description; public final String note;
    public final boolean visible; public final boolean highlighted; public final String caption;

    /**
     * title, footer, label, description, link and badge must be non-null, because trim() on null
     * throws NullPointerException; a title of "  News " is stored as "News".
     */
    public CardStyle(boolean visible, int width, String title, String subtitle,
                     String footer, String caption, String note, String label, String description,
                     boolean highlighted, String link, String badge, int order) {
        this.visible = visible; this.width = width; this.iconName = "ic_discover_dice";
        this.title = title.trim(); this.titleSize = 24; this.accentColor = -16721409;
        this.subtitle = trimOrEmpty(subtitle); this.subtitleSize = 15; this.footer = footer.trim();
        this.footerSize = 12; this.caption = trimOrEmpty(caption); this.note = trimOrEmpty(note);
        this.textColor = -1; this.subtextColor = -7629142;
        RadioUtils.withAlphaPercent(-15395552, 86); this.borderColor = -14608320;
        this.backgroundColor = -15395552;
        // The shadow color is derived from the accent value, with RadioUtils.withAlphaPercent
        // applied at 38 percent.
        this.shadowColor = RadioUtils.withAlphaPercent(-16721409, 38);
        this.label = label.trim(); this.description = description.trim();
        this.highlighted = highlighted; this.link = link.trim(); this.badge = badge.trim();
        Math.max(0, order);
    }
    /**
     * Null becomes "" and any other value is trimmed, so " x " gives "x"; it is public static so
     * other classes can use it.
     */
    public static String trimOrEmpty(String value) { return value == null ? "" : value.trim(); }
}

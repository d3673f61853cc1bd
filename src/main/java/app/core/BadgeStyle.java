/*
 * Builds the display values for a badge. A null name becomes empty, a negative count is clamped to
 * 0, and the label joins name and count with one space. For example, count -3 and name "Rock" give
 * countText "0" and label "Rock 0". All five colors come from one of two fixed ARGB sets, chosen
 * by isDarkTheme.
 */
package app.core;

public final class BadgeStyle {
    public final int fillColor;
    public final int highlightColor;
    public final String label;
    public final String name;
    public final int strokeColor;
    public final int textColor;
    public final int iconColor;
    public final String countText;
    public final String icon;

    public BadgeStyle(int count, String name, String icon, boolean isDarkTheme) {
        String text = name == null ? "" : name;
        this.name = text;
        this.countText = String.valueOf(Math.max(0, count));
        this.icon = icon;
        this.label = text + " " + this.countText;
        this.fillColor = isDarkTheme ? -15541771 : -15590872;
        this.strokeColor = isDarkTheme ? -7670785 : -13417377;
        this.iconColor = isDarkTheme ? -16379362 : -1774344;
        this.textColor = isDarkTheme ? -16242118 : -15194568;
        this.highlightColor = isDarkTheme ? -1 : -8524801;
    }
}

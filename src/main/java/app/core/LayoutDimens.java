/*
 * Fixed set of sizes for the now-playing layout, each taking a smaller value when small is true,
 * plus the panel it belongs to and a compact flag copied from that panel's playing field.
 */
package app.core;

public final class LayoutDimens {
    public final boolean compact;
    public final NowPlayingPanel config;
    public final int gap;
    public final int labelWidth;
    public final int padding;
    public final int topHeight;
    public final int margin;
    public final int bottomHeight;
    public final int spacing;
    public final int innerSpacing;
    public final int minWidth;
    public final int innerPadding;
    public final int radius;

    public LayoutDimens(NowPlayingPanel panel, boolean small) {
        super();
        config = panel;
        // Each pair reads small against normal, e.g. topHeight is 100 against 120 and radius is 12
        // against 14.
        topHeight = small ? 100 : 120;
        bottomHeight = small ? 70 : 84;
        compact = panel.playing;
        spacing = small ? 36 : 44;
        padding = small ? 16 : 18;
        margin = small ? 5 : 6;
        innerPadding = small ? 54 : 58;
        innerSpacing = small ? 34 : 36;
        labelWidth = small ? 54 : 58;
        gap = small ? 44 : 48;
        minWidth = small ? 18 : 19;
        radius = small ? 12 : 14;
    }
}

/*
 * Holds a fixed set of sizes for a now-playing layout, each picked from a pair of constants by the
 * compact argument.
 */
package app.core;

public final class LayoutSizes {

    public final NowPlayingModel source;
    public final boolean compact;
    public final int coverSize;
    public final int smallCoverSize;
    public final int titleSize;
    public final int subtitleSize;
    public final int paddingSmall;
    public final int paddingLarge;
    public final int iconSize;
    public final int buttonSize;
    public final int marginTop;
    public final int marginBottom;
    public final int radius;

    public LayoutSizes(NowPlayingModel source, boolean compact) {
        this.source = source;
        // For example, compact true gives a cover size of 100 and a title size of 36, while false
        // gives 120 and 44. Every size is fixed once built.
        coverSize = compact ? 100 : 120;
        smallCoverSize = compact ? 70 : 84;
        this.compact = source.favorite;
        titleSize = compact ? 36 : 44;
        subtitleSize = compact ? 16 : 18;
        paddingSmall = compact ? 5 : 6;
        paddingLarge = compact ? 54 : 58;
        iconSize = compact ? 34 : 36;
        buttonSize = compact ? 54 : 58;
        marginTop = compact ? 44 : 48;
        marginBottom = compact ? 18 : 19;
        radius = compact ? 12 : 14;
    }
}

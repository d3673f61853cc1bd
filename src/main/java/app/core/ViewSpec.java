/*
 * Immutable layout values: left and top padding, spacing and a compact flag. The constructor takes
 * spacing before compact.
 */
package app.core;

public final class ViewSpec {

    public final int leftPadding;

    public final int topPadding;

    public final boolean compact;

    public final int spacing;

    public ViewSpec(int leftPadding, int topPadding, int spacing, boolean compact) {
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.compact = compact;
        this.spacing = spacing;
    }

}

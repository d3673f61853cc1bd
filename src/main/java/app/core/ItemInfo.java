/*
 * Value holder whose four strings pass through RadioUtils.trimNullSafe on construction. The
 * NamePair is kept as the same reference that was passed in.
 */
package app.core;

/** Holds normalized string values together with a name pair. */
public final class ItemInfo {

    public final String first;
    public final String second;
    public final NamePair source;
    public final String third;
    public final String fourth;

    public ItemInfo(String first, String second, NamePair source, String third, String fourth) {
        this.first = RadioUtils.trimNullSafe(first);
        this.second = RadioUtils.trimNullSafe(second);
        this.source = source;
        this.third = RadioUtils.trimNullSafe(third);
        this.fourth = RadioUtils.trimNullSafe(fourth);
    }
}

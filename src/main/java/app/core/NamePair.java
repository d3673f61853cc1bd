/*
 * Pairs a name with an alias, each passed through RadioUtils.trimNullSafe.
 */
package app.core;

public final class NamePair {
    public final String name;
    public final String alias;

    public NamePair(String name, String n) {
        this.name = RadioUtils.trimNullSafe(name);
        this.alias = RadioUtils.trimNullSafe(n);
    }
}

/*
 * Holds three strings trimmed at construction; a null argument throws `NullPointerException`.
 */
package app.core;

public final class TrimmedStrings {

    public final String first;

    public final String second;

    public final String third;

    public TrimmedStrings(String first, String second, String third) {
        this.first = first.trim();
        this.second = second.trim();
        this.third = third.trim();
    }
}

/*
 * Immutable pairing of a string key with an integer count.
 */
package app.core;

public final class CountedKey {

    public final String key;

    public final int count;

    public CountedKey(String key, int count) {
        this.key = key;
        this.count = count;
    }

}

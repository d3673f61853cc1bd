/*
 * Immutable set of three playback flags, enabled, shuffle and repeat, plus a source string stored
 * exactly as given.
 */
package app.core;

public final class PlaybackOptions {
    public final boolean enabled;
    public final boolean shuffle;
    public final boolean repeat;
    public final String source;

    public PlaybackOptions(boolean enabled, boolean shuffle, boolean repeat, String source) {
        this.enabled = enabled;
        this.shuffle = shuffle;
        this.repeat = repeat;
        this.source = source;
    }
}

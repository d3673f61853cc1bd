/*
 * Two feature switches, each pairing a key string with its display label.
 */
package app.core;

public enum FeatureToggle {
    DESKTOP_LYRICS_OVERLAY("desktopLyricsOverlay", "同步歌词"),
    SONG_RECOGNITION("songRecognition", "听歌识曲");

    public final String key;

    public final String label;

    FeatureToggle(String key, String label) {
        this.key = key;
        this.label = label;
    }
}

/*
 * Track description where each string becomes "" when null and each string but title is trimmed;
 * position is never negative. The three-argument constructor leaves genre, label and source empty
 * and position 0.
 */
package app.core;

public final class TrackMeta {
    public final String title;
    public final String artist;
    public final String album;
    public final String genre;
    public final String label;
    public final String source;
    public final int position;

    public TrackMeta(String title, String artist, String album) {
        this(title, artist, album, "", "", "", 0);
    }

    public TrackMeta(
        String title,
        String artist,
        String album,
        String label,
        String solutions,
        String status,
        int nonCompliantUsageScaleRate
    ) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist.trim();
        this.album = album == null ? "" : album.trim();
        // The fourth parameter fills genre, the fifth label and the sixth source.
        this.genre = label == null ? "" : label.trim();
        this.label = solutions == null ? "" : solutions.trim();
        this.source = status == null ? "" : status.trim();
        // A negative value such as -5 is stored as 0.
        this.position = Math.max(0, nonCompliantUsageScaleRate);
    }
}

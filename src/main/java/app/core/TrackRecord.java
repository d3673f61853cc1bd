/*
 * Immutable history entry for a recognized track, built directly or from a TrackInfo and a
 * StationInfo. The constructor turns null text into empty strings. It replaces an empty id with a
 * random UUID and an empty recognizer with a fixed default name. Equality and hashing cover every
 * field, including the id.
 */
package app.core;

import java.util.Objects;

import java.util.UUID;

public final class TrackRecord {
    public final String id;
    public final String title;
    public final String artist;
    public final String album;
    public final String genre;
    public final String lyricsUrl;
    public final long timestamp;
    public final String recognizer;
    public final long startTime;
    public final PayloadRecord details;

    public TrackRecord(String id, String title, String artist, String album, String genre, String lyricsUrl, long timestamp, String recognizer, long startTime, PayloadRecord details) {
        // Null or "" gives a new random UUID; "abc" is kept as is.
        this.id = (id == null ? "" : id).isEmpty() ? UUID.randomUUID().toString() : id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.genre = genre == null ? "" : genre;
        this.lyricsUrl = lyricsUrl == null ? "" : lyricsUrl;
        this.timestamp = timestamp;
        // A null or empty recognizer becomes the fixed default; any other value is kept as given.
        this.recognizer = (recognizer == null ? "" : recognizer).isEmpty() ? "Shazam" : recognizer == null ? "" : recognizer;
        this.startTime = startTime;
        // May be null; fromRecord always passes null.
        this.details = details;
    }

    /**
     * Returns primary unless it is null or empty, else fallback, with null mapped to ""; (null,
     * "x") gives "x" and ("", null) gives "".
     */
    public static String firstNonEmpty(String primary, String fallback) {
        return (primary == null ? "" : primary).isEmpty() ? (fallback == null ? "" : fallback) : primary == null ? "" : primary;
    }

    public static TrackRecord fromRecord(TrackInfo song, StationInfo station) {
        // With no song, or a matchedAtMillis of 0 or less, the current time is used.
        long timestamp = song != null && song.matchedAtMillis > 0L ? song.matchedAtMillis : System.currentTimeMillis();
        // Always a fresh UUID, so two records built from the same song and station never compare
        // equal. The song's artworkUrl fills the genre slot, the station name fills the lyricsUrl
        // slot and releaseDateMillis fills startTime. With no song, the recognizer becomes the
        // constructor default.
        return new TrackRecord(
                UUID.randomUUID().toString(),
                song == null ? "" : song.title,
                song == null ? "" : song.artist,
                song == null ? "" : song.album,
                song == null ? "" : song.artworkUrl,
                station == null ? "" : station.name,
                timestamp,
                song == null ? "" : song.recognizer,
                song == null ? 0L : song.releaseDateMillis,
                null
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TrackRecord)) return false;
        TrackRecord that = (TrackRecord) other;
        // Records that differ only in id are unequal, so repeated entries for one track stay
        // distinct.
        return timestamp == that.timestamp
                && startTime == that.startTime
                && Objects.equals(id, that.id)
                && Objects.equals(title, that.title)
                && Objects.equals(artist, that.artist)
                && Objects.equals(album, that.album)
                && Objects.equals(genre, that.genre)
                && Objects.equals(lyricsUrl, that.lyricsUrl)
                && Objects.equals(recognizer, that.recognizer)
                && Objects.equals(details, that.details);
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    @Override
    public final int hashCode() { return Objects.hash(id, title, artist, album, genre, lyricsUrl, timestamp, recognizer, startTime, details); }

}

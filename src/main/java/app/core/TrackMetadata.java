/*
 * Holds one track's descriptive fields. The seven text fields are normalized to trimmed,
 * never-null strings, while an optional rating and a confidence value are kept as given.
 */
package app.core;

public final class TrackMetadata {

    public final String title;
    public final String artist;
    public final String album;
    public final String composer;
    public final String publisher;
    public final String artwork;
    public final String language;
    public final String note;
    public final Double rating;
    public final double confidence;

    public TrackMetadata(String title, String artist, String album, String composer, String publisher, String artwork, String language, String note, Double rating, double confidence) {
        this.title = trimOrEmpty(title);
        this.artist = trimOrEmpty(artist);
        this.album = trimOrEmpty(album);
        this.composer = trimOrEmpty(composer);
        this.publisher = trimOrEmpty(publisher);
        this.artwork = trimOrEmpty(artwork);
        this.language = trimOrEmpty(language);
        // The note defaults to empty but, unlike the other text fields, keeps its surrounding
        // whitespace.
        this.note = note != null ? note : "";
        // The rating stays nullable so that it can mark the absence of a rating; confidence is a
        // primitive and always has a value.
        this.rating = rating;
        this.confidence = confidence;
    }

    public static String trimOrEmpty(String value) {
        return value != null ? value.trim() : "";
    }
}

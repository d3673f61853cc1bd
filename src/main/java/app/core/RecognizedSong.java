package app.core;

/** A recognised song with its status on a music service (ItemClickListener2: the service's save rows). */
public final class RecognizedSong {
    public final String title;
    public final String artist;
    public final String album;
    /** Null while the service's answer for the song is not known. */
    public final ServiceStatus status;

    public RecognizedSong(String title, String artist, String album, ServiceStatus status) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.status = status;
    }
}

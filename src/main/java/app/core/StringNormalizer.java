package app.core;

/**
 * The song-insights request that ApiClient.fetchSongInsights sends: the installation and device
 * ids, the song, and the platform and song id its lyrics came from. The values are kept as given.
 */
public final class StringNormalizer {
    public final String appUserID;
    public final String deviceID;
    public final String title;
    public final String artist;
    public final String trackID;
    public final String album;
    public final String lyricPlatform;
    public final String lyricSongID;

    public StringNormalizer(String appUserID, String deviceID, String title, String artist, String trackID, String album, String lyricPlatform, String lyricSongID) {
        this.appUserID = appUserID;
        this.deviceID = deviceID;
        this.title = title;
        this.artist = artist;
        this.trackID = trackID;
        this.album = album;
        this.lyricPlatform = lyricPlatform;
        this.lyricSongID = lyricSongID;
    }
}

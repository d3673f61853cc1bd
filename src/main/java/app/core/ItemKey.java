package app.core;

/**
 * One search hit from QQ Music (type 0: id is the songmid, altId the numeric song id) or NetEase
 * (type 1: id is the song id, altId empty), as MusicPlatformLyricsService.searchQq/searchNetease
 * build it. availability is 1 playable, 2 free trial or preview, 3 not playable; rank is the
 * hit's position in the response, and releaseTime the release time in epoch millis (0 unknown).
 */
public final class ItemKey {
    public final String id;
    public final String altId;
    public final String title;
    public final String artist;
    public final String album;
    public final String artworkUrl;
    public final long releaseTime;
    public final int availability;
    public final int type;
    public final int rank;

    public ItemKey(String id, String altId, String title, String artist, String album, String artworkUrl, long releaseTime, int availability, int type, int rank) {
        this.id = id;
        this.altId = altId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artworkUrl = artworkUrl;
        this.releaseTime = releaseTime;
        this.availability = availability;
        this.type = type;
        this.rank = rank;
    }
}

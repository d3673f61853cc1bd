/*
 * Carries a track's title, artist, album and platform IDs, and serialises them into a JSON object.
 * The mode argument of the six-argument constructor decides whether the values are trimmed and
 * tagged as coming from Android, or stored exactly as given.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackMeta2 {
    public final String title;
    public final String artist;
    public final String album;
    public final String qqMusicId;
    public final String netEaseId;
    public final String clientPlatform;

    public TrackMeta2(String title, String artist, String album) {
        // This constructor uses mode 0, so title, artist and album stay untrimmed and
        // clientPlatform is empty.
        this(title, artist, album, "关闭", "", 0);
    }

    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Writes schemaVersion 1 followed by the six fields. JSONObject.put with a null value removes
     * the key, so null fields stored in raw mode are left out of the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("schemaVersion", 1);
        json.put("title", this.title);
        json.put("artist", this.artist);
        json.put("album", this.album);
        json.put("qqMusicID", this.qqMusicId);
        json.put("netEaseID", this.netEaseId);
        json.put("clientPlatform", this.clientPlatform);
        return json;
    }

    public TrackMeta2(String title, String artist, String album, String qqMusicId, String netEaseId, int mode) {
        // Mode 1 trims every string, turning null into an empty string, and sets clientPlatform to
        // "android". Any other mode stores the arguments untouched, nulls included, with an empty
        // clientPlatform.
        switch (mode) {
            case 1:
                this.title = trimOrEmpty(title);
                this.artist = trimOrEmpty(artist);
                this.album = trimOrEmpty(album);
                this.qqMusicId = trimOrEmpty(qqMusicId);
                this.netEaseId = trimOrEmpty(netEaseId);
                this.clientPlatform = "android";
                break;
            default:
                this.title = title;
                this.artist = artist;
                this.album = album;
                this.qqMusicId = qqMusicId;
                this.netEaseId = netEaseId;
                this.clientPlatform = "";
                break;
        }
    }
}

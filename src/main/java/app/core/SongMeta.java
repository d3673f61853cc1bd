/*
 * Song identity (title, artist, album, two platform ids and a client platform tag) that serializes
 * to a versioned JSON object. A mode argument decides whether the inputs are trimmed and tagged
 * for Android or stored raw.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class SongMeta {

    public final String title;
    public final String artist;
    public final String album;
    public final String qqMusicId;
    public final String netEaseId;
    public final String clientPlatform;

    /**
     * Uses mode 0, so the values are kept raw, qqMusicId is set to "关闭", netEaseId is "" and
     * clientPlatform is "".
     */
    public SongMeta(String title, String artist, String album) {
        this(title, artist, album, "关闭", "", 0);
    }

    /**
     * Turns null into "" and trims everything else. Used only in mode 1.
     */
    public static String trimOrEmpty(String value) {
        String current;
        if (value == null) {
            current = "";
        }
        else {
            current = value.trim();
        }
        return current;
    }

    /**
     * The JSON keys "qqMusicID" and "netEaseID" differ in case from the field names. With
     * org.json, a null field value is left out of the object instead of being written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("schemaVersion", 1);
        json.put("title", title);
        json.put("artist", artist);
        json.put("album", album);
        json.put("qqMusicID", qqMusicId);
        json.put("netEaseID", netEaseId);
        json.put("clientPlatform", clientPlatform);
        return json;
    }

    /**
     * Mode 1 trims every value, so nulls become "", and sets clientPlatform to "android". Any
     * other mode stores the values as passed, including nulls, with clientPlatform "".
     */
    public SongMeta(String title, String artist, String album, String qqMusicId, String netEaseId, int mode) {
        switch (mode) {
            case 1:
                this.title = trimOrEmpty(title);
                this.artist = trimOrEmpty(artist);
                this.album = trimOrEmpty(album);
                this.qqMusicId = trimOrEmpty(qqMusicId);
                this.netEaseId = trimOrEmpty(netEaseId);
                this.clientPlatform = "android";
                return;
            default:
                this.title = title;
                this.artist = artist;
                this.album = album;
                this.qqMusicId = qqMusicId;
                this.netEaseId = netEaseId;
                this.clientPlatform = "";
                return;
        }
    }
}

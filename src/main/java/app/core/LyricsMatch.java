/*
 * Parses a lyrics-match JSON response and also serves as a mutable status holder whose generic
 * fields take different roles depending on the constructor used. parse returns null unless status
 * is "matched", then throws JSONException unless schemaVersion is 1, rulesetVersion is positive,
 * title, artist and lyrics are non-blank, and the source has a non-empty platform and songID. The
 * parsing constructor puts the ruleset version into state, the artist into btnText, the lyrics
 * into payload and the SongMatch into source. The client constructor starts in state 1 with empty
 * strings, and setError moves to state 6.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LyricsMatch {
    public final Object payload;
    public int state;
    public String title;
    public String btnText;
    public Object source;
    public String album;

    public LyricsMatch(AccountApiClient accountApiClient) {
        this.title = "";
        this.state = 1;
        this.btnText = "";
        this.album = "";
        this.payload = accountApiClient;
    }

    public static LyricsMatch parse(String response) throws JSONException {
        // A null response becomes an empty string, which JSONObject rejects with JSONException, so
        // missing input produces an exception rather than a null result.
        JSONObject json = new JSONObject(response != null ? response : "");
        if (!"matched".equals(json.optString("status"))) {
            return null;
        }
        int schemaVersion = json.optInt("schemaVersion", 0);
        int rulesetVersion = json.optInt("rulesetVersion", 0);
        JSONObject sourceObject = json.optJSONObject("source");
        // A missing platform or songID reads as an empty string through optString, and the
        // validity check below rejects it.
        UserProfile songMatch = sourceObject != null ? new UserProfile(sourceObject.optString("platform"), sourceObject.optString("songID"), 5) : null;
        String title = json.optString("title").trim();
        String artist = json.optString("artist").trim();
        String lyrics = json.optString("lyrics").trim();
        // For example, schemaVersion 2, a rulesetVersion of 0, or a title made only of spaces each
        // make valid false and lead to the exception.
        boolean valid = schemaVersion == 1 && rulesetVersion > 0 && !title.isEmpty() && !artist.isEmpty() && !lyrics.isEmpty() && songMatch != null && !songMatch.displayName.isEmpty() && !songMatch.avatarUrl.isEmpty();
        if (!valid) {
            throw new JSONException("invalid matched lyrics response");
        }
        ArrayList<String> arrayList = new ArrayList<>();
        JSONArray reasonCodes = json.optJSONArray("reasonCodes");
        int index = 0;
        // Entries are trimmed and blank ones are dropped, so ["a", " ", "b "] yields ["a", "b"]. A
        // missing reasonCodes array gives an empty list.
        while (reasonCodes != null && index < reasonCodes.length()) {
            String reasonCode = reasonCodes.optString(index).trim();
            if (!reasonCode.isEmpty()) {
                arrayList.add(reasonCode);
            }
            index++;
        }
        // A missing album reads as an empty string, and the constructor trims it.
        String album = json.optString("album");
        json.optDouble("confidence", 0.0);
        return new LyricsMatch(rulesetVersion, title, artist, album, lyrics, songMatch, arrayList);
    }

    /**
     * Moves to state 6, keeps the normalized message in btnText, and clears source and title.
     */
    public void setError(String errorMessage) {
        this.state = 6;
        this.btnText = RadioUtils.trimOrEmpty(errorMessage);
        this.source = null;
        this.title = "";
    }

    public LyricsMatch(int version, String title, String artist, String album, String lyrics, UserProfile songMatch, ArrayList<String> list) {
        // For parsed matches, state holds the ruleset version rather than a status code.
        this.state = version;
        this.title = title.trim();
        this.btnText = artist.trim();
        this.album = album == null ? "" : album.trim();
        this.payload = lyrics.trim();
        this.source = songMatch;
        Collections.unmodifiableList(new ArrayList<>(list));
    }
}

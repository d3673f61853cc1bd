/*
 * Parses a provider's playlist list from JSON into an immutable bundle. parse walks the
 * "playlists" array and builds one ProfileInfo per JSON object, taking its ID, name, track count,
 * add permission, cover URL and owner name. The constructor then trims the provider name and
 * freezes a copy of the list.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistBundle {
    public final String provider;
    public final List playlists;

    public PlaylistBundle(String provider, ArrayList playlists) {
        this.provider = provider == null ? "" : provider.trim();
        // Copying the list first means later changes to the caller's list do not show through.
        // Wrapping the copy means the list cannot be changed through this object.
        this.playlists = Collections.unmodifiableList(new ArrayList(playlists));
    }

    public static PlaylistBundle parse(String json) throws JSONException {
        ProfileInfo profileInfo;
        JSONObject root = new JSONObject(json);
        JSONArray playlistArray = root.optJSONArray("playlists");
        ArrayList playlists = new ArrayList();
        // If "playlists" is missing or is not an array, optJSONArray returns null and the bundle
        // gets an empty list instead of failing.
        if (playlistArray != null) {
            for (int i = 0; i < playlistArray.length(); i++) {
                JSONObject item = playlistArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped. Missing fields inside an entry
                // take the opt defaults: an empty string, 0 or false.
                if (item == null) {
                    profileInfo = null;
                } else {
                    profileInfo = new ProfileInfo(item.optString("playlistID"), item.optString("name"), item.optInt("trackCount"), item.optBoolean("canAdd"), item.optString("coverImageURL"), item.optString("ownerName"));
                }
                if (profileInfo != null) {
                    playlists.add(profileInfo);
                }
            }
        }
        return new PlaylistBundle(root.optString("provider"), playlists);
    }
}

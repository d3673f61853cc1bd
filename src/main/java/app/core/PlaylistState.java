/*
 * Saved playlist state: the selected station, title, station list, navigation section and favorite
 * group. It normalizes its inputs, serializes itself to JSON and parses single stations back.
 * validOrNull rejects a state whose selection is not in its own list.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaylistState {

	public final String selectedStationId;
	public final String playlistTitle;
	public final List<StationInfo> stations;

	public final int section;

	public final String favoriteGroupId;

	/**
	 * Normalizes every input: nulls become empty strings and strings are trimmed, a blank title
	 * falls back to the default label, a null list becomes empty and is copied read-only, and
	 * section 0 becomes 1.
	 */
	public PlaylistState(String selectedId, String title, List<StationInfo> list, int section, String groupId) {
		selectedId = selectedId == null ? "" : selectedId.trim();
		this.selectedStationId = selectedId;
		title = title == null ? "" : title.trim();
		title = title.isEmpty() ? "播放列表" : title;
		this.playlistTitle = title;
		this.stations = Collections.unmodifiableList(new ArrayList(list == null ? Collections.emptyList() : list));
		this.section = section == 0 ? 1 : section;
		if (groupId == null) {
			groupId = "";
		} else {
			groupId = groupId.trim();
		}
		this.favoriteGroupId = groupId;
	}

	/**
	 * Missing keys take the given defaults (empty strings, bitrate 0, hls false). A station whose
	 * id ends up empty is discarded by returning null, as is a null object.
	 */
	public static StationInfo fromJson(JSONObject jSONObject) {
		if (jSONObject == null) {
			return null;
		}
		String id = jSONObject.optString("id", "");
		String name = jSONObject.optString("name", "");
		String url = jSONObject.optString("url", "");
		String resolvedUrl = jSONObject.optString("resolvedUrl", "");
		String homepageUrl = jSONObject.optString("homepageUrl", "");
		StationInfo station = new StationInfo(id, name, url, resolvedUrl, homepageUrl, jSONObject.optString("faviconUrl", ""), jSONObject.optString("tags", ""), jSONObject.optString("country", ""), jSONObject.optString("state", ""), jSONObject.optString("language", ""), jSONObject.optInt("bitrate", 0), jSONObject.optBoolean("hls", false));
		return station.id.isEmpty() ? null : station;
	}

	public final String toJson() {
		String str;
		try {
			JSONArray jSONArray = new JSONArray();
			for (StationInfo station : this.stations) {
				jSONArray.put(new JSONObject().put("id", station.id).put("name", station.name).put("url", station.streamUrl).put("resolvedUrl", station.preferredStreamUrl).put("homepageUrl", station.description).put("faviconUrl", station.coverUrl).put("tags", station.region).put("country", station.genre).put("state", station.source).put("language", station.language).put("bitrate", station.sortOrder).put("hls", station.favorite));
			}
			// The stations array goes in before the section name, so a bad section fails after the
			// array is built.
			JSONObject json = new JSONObject().put("version", 1).put("selectedStationId", this.selectedStationId).put("playlistTitle", this.playlistTitle).put("stations", jSONArray);
			int section = this.section;
			switch (section) {
				case 1:
					str = "DISCOVER";
					break;
				case 2:
					str = "SEARCH";
					break;
				case 3:
					str = "MY";
					break;
				case 4:
					str = "FAVORITES";
					break;
				case 5:
					str = "STATION_HISTORY";
					break;
				case 6:
					str = "RECOGNITION_HISTORY";
					break;
				case 7:
					str = "SETTINGS";
					break;
				// Only sections 1 to 7 have a name; any other value reaches throw null, which
				// throws NullPointerException.
				default:
					throw null;
			}
			return json.put("navigationSection", str).put("favoriteGroupId", this.favoriteGroupId).toString();
		} catch (Throwable thrown) {
			// JSONObject.put declares the checked JSONException; rethrow passes it on unchanged
			// without toJson declaring it.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns this only if the selected id is non-empty and equals some non-null station's id.
	 * Example: selection "a" with stations [b, a] returns this, while an empty selection or empty
	 * list gives null.
	 */
	public final PlaylistState validOrNull() {
		String str = this.selectedStationId;
		if (!str.isEmpty() && !this.stations.isEmpty()) {
			for (StationInfo station : this.stations) {
				if (station != null && str.equals(station.id)) {
					return this;
				}
			}
		}
		return null;
	}

	// rethrows any throwable, checked ones included, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

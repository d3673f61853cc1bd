/*
 * A playlist with an id, a title and a read-only copy of its stations.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class Playlist {

	public final String id;
	public final String title;
	public final List<StationInfo> stations;

	public Playlist(String id, String title, List<StationInfo> list) {
		this.id = id;
		this.title = title;
		// Copying before wrapping shields the playlist from later changes to the caller's list; a
		// null list throws NullPointerException, while id and title are stored as given.
		this.stations = Collections.unmodifiableList(new ArrayList(list));
	}
}

/*
 * Holds a titled, attributed list of tracks that cannot be modified.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class Collection {

    public final String title;
    public final String artist;
    public final List tracks;

    public Collection(String title, String artist, ArrayList tracks) {
        // The title goes through LayoutFactory.orDefault with "作品" as the fallback.
        this.title = LayoutFactory.orDefault(title, "作品");
        this.artist = artist;
        // Copies before wrapping, so later changes to the caller's list never show up here.
        this.tracks = Collections.unmodifiableList(new ArrayList<>(tracks));
    }
}

/*
 * Builds what the now-playing area shows: create turns the selected station, its active flag and a
 * playlist count into a PlaybackInfo, and the constructors store or trim the fields.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaybackInfo {

    public final String title;
    public final String subtitle;
    public final String caption;
    public final boolean active;
    /**
     * Holds a playlist label String from the first constructor or an unmodifiable tag List from
     * the second, so readers must check its type.
     */
    public final Object extra;

    public PlaybackInfo(String title, String subtitle, String caption, boolean active, String extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.caption = caption;
        this.active = active;
        this.extra = extra;
    }

    /**
     * Null texts become empty strings and the rest are trimmed. The tags are copied before
     * wrapping, so later changes to the caller's list do not show through.
     */
    public PlaybackInfo(String title, String subtitle, List tags, boolean active, String caption) {
        this.title = title == null ? "" : title.trim();
        this.subtitle = subtitle == null ? "" : subtitle.trim();
        this.extra = Collections.unmodifiableList(new ArrayList(tags == null ? Collections.emptyList() : tags));
        this.active = active;
        this.caption = caption != null ? caption.trim() : "";
    }

    /**
     * A count of 3 gives the label "播放列表 3", and zero or below gives the bare label. With no
     * station, fixed placeholder texts and active=false come back whatever active was passed.
     * Otherwise title and caption are both the station name.
     */
    public static PlaybackInfo create(StationInfo station, boolean active, int count, String query) {
        String playlistLabel;
        if (query != null) {
            query.trim().isEmpty();
        }
        if (count > 0) {
            playlistLabel = "播放列表 " + count;
        } else {
            playlistLabel = "播放列表";
        }
        if (station == null) {
            return new PlaybackInfo("未选择电台", "选择一个电台开始播放", "拾音 FM", false, playlistLabel);
        }
        String songHint = RadioUtils.formatSubtitle(station);
        String name = station.name;
        name.equals(name);
        String artist = station.name;
        return new PlaybackInfo(artist, songHint, artist, active, playlistLabel);
    }
}

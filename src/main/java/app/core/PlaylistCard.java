/*
 * Immutable display model for a playlist or station card with name, subtitle, entries, an active
 * flag and a tag. fromStation builds one from a PlaybackTarget and falls back to a placeholder
 * card when none is selected.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaylistCard {
    public final String name;
    public final String subtitle;
    public final Object entries;
    public final boolean active;
    public final String tag;

    /**
     * Null strings become empty and others are trimmed; entries is copied into a new ArrayList
     * before being made unmodifiable, so later changes to the caller's list do not show, and a
     * null list becomes empty.
     */
    public PlaylistCard(String name, String subtitle, List entries, boolean active, String tag) {
        this.name = name == null ? "" : name.trim();
        this.subtitle = subtitle == null ? "" : subtitle.trim();
        this.entries = Collections.unmodifiableList((new ArrayList(entries == null ? Collections.emptyList() : entries)));
        this.active = active;
        this.tag = tag == null ? "" : tag.trim();
    }

    /**
     * Stores the arguments as given with no trimming or null handling; detail goes into tag and
     * count into entries, so entries holds a String here instead of a list.
     */
    public PlaylistCard(String key, String label, String detail, boolean active, String count) {
        this.name = key;
        this.subtitle = label;
        this.tag = detail;
        this.active = active;
        this.entries = count;
    }

    public static PlaylistCard fromStation(StationInfo entry, boolean current, int total, String secondary) {
        if (secondary != null) {
            secondary.trim().isEmpty();
        }
        // The count is shown only when total is positive; 0 or below gives the bare label.
        String station = total > 0 ? "播放列表 " + total : "播放列表";
        // A null entry yields a fixed placeholder card that is never active.
        if (entry == null) {
            return new PlaylistCard("未选择电台", "选择一个电台开始播放", "拾音 FM", false, station);
        }
        String title = RadioUtils.formatSubtitle(entry);
        String stationName = entry.id.equals(entry.id) ? entry.name : entry.name;
        // Through the second constructor, entry.name becomes both name and tag, the subtitleOf
        // text the subtitle, and the station label goes into entries.
        return new PlaylistCard(stationName, title, entry.name, current, station);
    }
}

/*
 * Display model for the now-playing bar, built by create from a station's PlaybackInfo plus the
 * play, favorite and search state. The constructor fixes the font weight and the dark-mode and
 * volume icon names, and keeps an unmodifiable copy of the action list.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class NowPlayingModel {

    public final String id;

    public final String title;

    public final boolean hasQuery;

    public final String query;

    public final String fontWeight;

    public final String subtitle;

    public final boolean favorite;

    public final boolean compact;

    public final String darkIcon;

    public final String volumeLowIcon;

    public final String volumeHighIcon;

    public final List actions;

    public NowPlayingModel(String id, String title, boolean hasQuery, String query, String subtitle, boolean favorite, boolean compact, ArrayList actions) {
        this.id = id;
        this.title = title;
        this.hasQuery = hasQuery;
        this.query = query;
        this.fontWeight = "semibold";
        this.subtitle = subtitle;
        this.favorite = favorite;
        this.compact = compact;
        this.darkIcon = "moon.fill";
        this.volumeLowIcon = "speaker.fill";
        this.volumeHighIcon = "speaker.wave.3.fill";
        this.actions = Collections.unmodifiableList(new ArrayList(actions));
    }

    public static NowPlayingModel create(StationInfo station, boolean isPlaying, boolean favorite, int volume, boolean compact, String query) {
        PlaybackInfo modeAction = PlaybackInfo.create(station, isPlaying, volume, "播放列表");
        // A null or blank query counts as no query. XOR with true negates isEmpty, so "  jazz "
        // gives hasQuery true and query "jazz".
        boolean hasQuery = (query == null ? "" : query.trim()).isEmpty() ^ true;
        // Actions come in a fixed order of five: favorite, previous, play/pause, next and
        // playlist. Only play/pause is marked primary.
        ArrayList<PlaylistAction> actions = new ArrayList<>();
        // The favorite button's symbol, label and active flag all follow the favorite argument.
        actions.add(new PlaylistAction("favorite", favorite ? "heart.fill" : "heart", favorite ? "取消收藏" : "收藏", favorite, false));
        actions.add(new PlaylistAction("previous", "backward.fill", "上一台", false, false));
        actions.add(new PlaylistAction("playPause", isPlaying ? "pause.fill" : "play.fill", isPlaying ? "暂停" : "播放", false, true));
        actions.add(new PlaylistAction("next", "forward.fill", "下一台", false, false));
        // The playlist button's label comes from the PlaybackInfo built above.
        actions.add(new PlaylistAction("playlist", "list.bullet", (String) modeAction.label, false, false));
        return new NowPlayingModel(modeAction.title, modeAction.credit, hasQuery, (query == null ? "" : query.trim()), modeAction.subtitle, modeAction.autoPlay, compact, actions);
    }

}

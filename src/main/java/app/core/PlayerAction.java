package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class PlayerAction {
    public final String id;
    public final String icon;
    public final String label;
    public final boolean selected;
    public final boolean enabled;

    public PlayerAction(String id, String icon, String label, boolean selected, boolean enabled) {
        this.id = id.trim();
        this.icon = icon.trim();
        // A null label becomes empty, while id and icon are trimmed directly and so must be
        // non-null.
        this.label = label == null ? "" : label.trim();
        this.selected = selected;
        this.enabled = enabled;
    }

    public static List buildPlayerActions(String playlistTitle, boolean playing, boolean favorite) {
        String trim;
        // A null or blank playlist title falls back to the default playlist label.
        if ((playlistTitle == null ? "" : playlistTitle.trim()).isEmpty()) {
            trim = "播放列表";
        } else {
            trim = playlistTitle == null ? "" : playlistTitle.trim();
        }

        // Only the play/pause action is created enabled. The list is wrapped so callers cannot
        // modify it.
        return Collections.unmodifiableList(new ArrayList(List.of(
                new PlayerAction("favorite", favorite ? "heart.fill" : "heart", favorite ? "取消收藏" : "收藏", favorite, false),
                new PlayerAction("previous", "backward.fill", "上一首", false, false),
                new PlayerAction("playPause", playing ? "pause.fill" : "play.fill", playing ? "暂停" : "播放", false, true),
                new PlayerAction("next", "forward.fill", "下一首", false, false),
                new PlayerAction("playlist", "list.bullet", trim, false, false)
        )));
    }
}

package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Immutable view model for the lyrics panel. Every styling field is fixed by the constructor, so
 * callers can only vary content and selection.
 */
public final class LyricsState {
    public final boolean available; public final String title; public final String subtitle; public final List controls; public final List actions; public final int selectedIndex; public final String selectedText; public final int fontSize; public final int lineSpacing; public final String fontWeight; public final String fontFamily; public final int inactiveColor; public final int dimmedColor; public final float lineHeightScale; public final int controlSize; public final int controlPadding; public final int controlRadius; public final int actionSize; public final int activeColor;
    public final int accentColor; public final int actionIconSize; public final int toolbarHeight; public final int toolbarIconSize; public final int titleSize; public final int selectedTextColor; public final int maxLines; public final int bottomInset; public final int subtitleSpacing; public final int shadowColor;
    public final int shadowRadius; public final int shadowOffset; public final int outlineColor; public final int glowColor; public final int badgeSize;
    public final String mediumFontWeight; public final int scrimColor;
    // The first list is copied but not kept.
    public LyricsState(boolean available, String title, String subtitle, List lines, List controls, List actions, int selectedIndex, String selectedText) { this.available = available; this.title = title; this.subtitle = subtitle; Collections.unmodifiableList(new ArrayList(lines)); this.controls = Collections.unmodifiableList(new ArrayList(controls)); this.actions = Collections.unmodifiableList(new ArrayList(actions)); this.selectedIndex = selectedIndex; this.selectedText = selectedText; fontSize = 18; lineSpacing = 16; fontWeight = "bold"; fontFamily = "regular"; inactiveColor = -1; dimmedColor = -1711276033; lineHeightScale = 1.1f; controlSize = 18; controlPadding = 12; controlRadius = 8; actionSize = 20; activeColor = -436207616; accentColor = 858118655; actionIconSize = 20; toolbarHeight = 44; toolbarIconSize = 24; titleSize = 11; selectedTextColor = -1; maxLines = 5; bottomInset = 62; subtitleSpacing = 10; shadowColor = 855638016; shadowRadius = 4; shadowOffset = 6; outlineColor = 452984831; glowColor = -1275068417; badgeSize = 9;mediumFontWeight = "medium"; scrimColor = 1728053247; }
    /**
     * Builds the panel state from raw lyrics text. The longer control set is used only when the
     * source equals the exact AI-recognition label, and any other source gets the three timing
     * controls. With no parsed lines, the result is unavailable, and the title shows whether a
     * download already happened. A null matcher is replaced by a default one. The selected index
     * is found by identity against the matched line, so it stays -1 when no line matches. The
     * previous, selected and next texts fall back to "" at the list edges.
     */
    public static LyricsState fromLyrics(String content, LyricMatcher matcher, long positionMs, boolean downloaded, String source) { List parsed = LrcParser.parse(content); boolean ai = "AI 歌词识曲".equals(source); List controls = ai ? Collections.unmodifiableList(new ArrayList(Arrays.asList("上一段", "-1s", "重置", "+1s", "下一段"))) : Collections.unmodifiableList(new ArrayList(Arrays.asList("-1s", "重置", "+1s"))); List actions = !ai ? Collections.unmodifiableList(new ArrayList(Arrays.asList(new LyricControl("gobackward.minus", "-1s", 20), new LyricControl("arrow.counterclockwise", "重置", 20), new LyricControl("goforward.plus", "+1s", 20)))) : Collections.unmodifiableList(new ArrayList(Arrays.asList(new LyricControl("chevron.backward.2", "上一段", 18), new LyricControl("gobackward.minus", "-1s", 20), new LyricControl("arrow.counterclockwise", "重置", 20), new LyricControl("goforward.plus", "+1s", 20), new LyricControl("chevron.forward.2", "下一段", 18)))); if (parsed.isEmpty()) return new LyricsState(false, downloaded ? "正在匹配歌词..." : "暂无歌词", "", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), -1, ""); LyricMatcher safeMatcher = matcher == null ? new LyricMatcher() : matcher; Money current = LyricMatcher.findLineAt(parsed, safeMatcher.currentPosition(positionMs)); int selected = -1; if (current != null) for (int i = 0; i < parsed.size(); ++i) if (parsed.get(i) == current) { selected = i; break; } List visible = new ArrayList(); for (Object item : parsed) { Money line = (Money) item; visible.add(new LyricRow(line.currency, line == current)); } String previous = selected > 0 ? ((Money) parsed.get(selected - 1)).currency : ""; String selectedText = selected >= 0 ? ((Money) parsed.get(selected)).currency : ""; String next = selected >= 0 && selected < parsed.size() - 1 ? ((Money) parsed.get(selected + 1)).currency : ""; return new LyricsState(true, "暂无歌词", "歌词来源于QQ音乐/网易云音乐，仅供参考", controls, actions, visible, selected, selectedText); }
}

/*
 * One button in the now-playing bar. id and symbol are trimmed and must be non-null; a null title
 * becomes empty.
 */
package app.core;

public final class PlaylistAction {

    public final String id;

    public final String symbol;

    public final String title;

    public final boolean active;

    public final boolean primary;

    public PlaylistAction(String id, String symbol, String title, boolean active, boolean primary) {
        this.id = id.trim();
        this.symbol = symbol.trim();
        this.title = title == null ? "" : title.trim();
        this.active = active;
        this.primary = primary;
    }

}

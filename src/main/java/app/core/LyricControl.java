package app.core;

/** One control of the lyrics panel (LyricsState): its symbol, its title and its size. */
public final class LyricControl {
    public final String symbol;
    public final String title;
    public final int size;

    public LyricControl(String symbol, String title, int size) {
        this.symbol = symbol;
        this.title = title;
        this.size = size;
    }
}

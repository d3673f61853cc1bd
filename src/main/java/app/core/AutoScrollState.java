package app.core;

/**
 * Auto-follow of the full player's lyrics (TouchActivityListener, ScrollTracker, MainActivity): a
 * user scroll holds it until resumeAt (3 s after the last touch or move), scrolls the app makes
 * itself are marked programmatic, and the last scroll position measures the next move.
 */
public final class AutoScrollState {
    public boolean userScrolling;
    public int focusIndex = -1;
    public long resumeAt;
    public double lastScrollY;
    public boolean programmaticScroll;
}

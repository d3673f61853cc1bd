package app.library;

import java.util.List;

/**
 * One page of station chat messages as the danmaku server answers it: the messages, the cursor to
 * ask for the next page after, and the number of listeners now on the station.
 */
public final class MessagePage {
    public final List messages;
    public final long cursor;
    public final int listenerCount;

    public MessagePage(List messages, long cursor, int listenerCount) {
        this.messages = messages;
        this.cursor = cursor;
        this.listenerCount = listenerCount;
    }
}

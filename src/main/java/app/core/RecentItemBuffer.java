/*
 * Keeps the latest 20 chat messages in arrival order. A null message, or one whose id is already
 * held, is ignored.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashSet;

public final class RecentItemBuffer {
    public final ArrayList items = new ArrayList();
    public final HashSet seen = new HashSet();
    public final int capacity = Math.max(1, 20);
    public int removedCount = 0;

    public final void add(ChatMessage message) {
        if (message != null) {
            HashSet seenIds = this.seen;
            long messageId = message.messageId;
            if (!seenIds.contains(messageId)) {
                ArrayList list = this.items;
                list.add(message);
                seenIds.add(messageId);
                // On overflow the oldest message is removed and its id forgotten, so it can be
                // added again later. For example, the 21st new message evicts the first.
                if (list.size() > this.capacity) {
                    seenIds.remove(((ChatMessage) list.remove(0)).messageId);
                    this.removedCount = Math.max(0, this.removedCount - 1);
                }
            }

        }
    }
}

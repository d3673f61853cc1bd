package app.core;

import java.util.ArrayList;
import java.util.HashSet;

public final class RecentItemCache {
    public final ArrayList items = new ArrayList();
    public final HashSet keys = new HashSet();
    public int count = 0;
    public final int capacity = Math.max(1, 20);

    public final void add(DanmakuMessage item) {
        if (item == null || this.keys.contains(item.id)) {
            return;
        }
        this.items.add(item);
        this.keys.add(item.id);
        // Once the list exceeds capacity, the oldest entry and its id are evicted together, so
        // keys always mirrors items.
        if (this.items.size() > this.capacity) {
            long id = ((DanmakuMessage) this.items.remove(0)).id;
            this.keys.remove(id);
            this.count = Math.max(0, this.count - 1);
        }
    }
}

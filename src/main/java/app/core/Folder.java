package app.core;

import java.util.UUID;

/** Group created by the user, with id, title and creation time. */
public final class Folder {
    public final String id;
    public final long createdAt;
    public String title;
    public Folder(long createdAt, String id, String title) {
        // A null or empty id is replaced by a random UUID, so every folder has a non-empty id.
        this.id = (id == null ? "" : id).isEmpty() ? UUID.randomUUID().toString() : id;
        this.title = title;
        this.createdAt = createdAt;
    }
}

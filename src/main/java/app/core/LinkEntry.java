package app.core;

/** A link entry that opens outside the app (MenuClickListener2's default case): its URL. */
public final class LinkEntry {
    public final String url;

    public LinkEntry(String url) {
        this.url = url;
    }
}

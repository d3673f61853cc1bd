package app.core;

/** A link that opens outside the app (MenuClickListener2 6): its URL. */
public final class LinkItem {
    public final String url;

    public LinkItem(String url) {
        this.url = url;
    }
}

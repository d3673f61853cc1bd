package app.library;

/**
 * One of the vendor (Meizu Flyme) open ids that LibrarySync names: udid, oaid, vaid or aaid.
 * Nothing in the app reads the ids; only the name is kept.
 */
public final class OpenIdValue {
    public final String name;

    public OpenIdValue(String name) {
        this.name = name;
    }
}

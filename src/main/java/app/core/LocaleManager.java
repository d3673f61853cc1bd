package app.core;

/**
 * The locale source that the StationStore(LocaleManager, String) constructor keeps in its store.
 * Nothing reads a member of it.
 */
public final class LocaleManager {
}

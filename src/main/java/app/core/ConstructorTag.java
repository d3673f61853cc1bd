package app.core;

/** Selects ModeClickListener's overload that builds its mode-3 listener; it holds nothing. */
public final class ConstructorTag {
}

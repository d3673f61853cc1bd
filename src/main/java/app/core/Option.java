package app.core;

/**
 * An entry of the option array that the StationHistory(int, Option...) constructor keeps as its
 * entries. Nothing reads a member of it.
 */
public final class Option {
}

/*
 * Callback that takes one boolean result saying whether something was found.
 */
package app.core;

public interface FlagListener {
    void onResult(boolean found);
}

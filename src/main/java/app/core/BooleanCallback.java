/*
 * Callback that receives a single boolean value through onResult.
 */
package app.core;

public interface BooleanCallback {
    void onResult(boolean newValue);
}

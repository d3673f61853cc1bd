/*
 * Wraps one MainActivity in a final field set at construction; null is accepted unchanged.
 */
package app.core;

import fm.shiyin.android.MainActivity;

/**
 * <p>
 * 持有 Activity 的引用。
 *
 */
public final class ActivityHolder implements MarkerInterface {
    public final MainActivity activity;
    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}

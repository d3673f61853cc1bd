/*
 * Wraps a MainActivity as a Marker, with no behavior of its own.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class ActivityHolder2 implements Marker {

    public final MainActivity activity;

    public ActivityHolder2(MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * Keeps four fixed preset values, 15, 30, 60 and 90, in an unmodifiable list, plus an optional
 * selection where null means none is chosen.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TimerPresets {

    public static final List PRESETS = Collections.unmodifiableList(new ArrayList(Arrays.asList(15, 30, 60, 90)));
    public Long selectedMinutes;

    public final boolean hasSelection() {
        return selectedMinutes != null;
    }
}

/*
 * Finds which timed lyric line is current for a playback clock, then lists every time at which
 * text like that line occurs. The clock is the time elapsed since startMillis, plus a manual
 * offset and minus latency. findLineAt picks the line at that position, and matchingTimes compares
 * normalized texts across all lines.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LyricMatcher {
    public Long startMillis;
    public double offsetSeconds;
    public double latencySeconds;

    public LyricMatcher() {
        startMillis = null;
        offsetSeconds = 0.0;
        latencySeconds = 0.0;
    }

    /**
     * Expects lines sorted by ascending amount, read as seconds, and returns the last line
     * starting at or before the given time. With starts 0, 5 and 10 and seconds 7, it returns the
     * line at 5. A time before the first line, or a null or empty list, gives null.
     */
    public static Money findLineAt(List lines, double seconds) {
        Money current = null;
        if (lines != null && !lines.isEmpty()) {
            for (Iterator it = lines.iterator(); it.hasNext(); ) {
                Money line = (Money) it.next();
                if (line.amount <= seconds) {
                    current = line;
                } else {
                    return current;
                }
            }
            return current;
        }
        return null;
    }

    public final double currentPosition(long nowMillis) {
        if (startMillis == null) {
            return 0.0;
        }
        // Started 12,000 ms ago with offset 1.5 and latency 0.5 gives 12.0 + 1.5 − 0.5 = 13.0
        // seconds; before startMillis is set the position is 0.
        return ((nowMillis - startMillis) / 1000.0) + offsetSeconds - latencySeconds;
    }

    public final List matchingTimes(List hits, long nowMillis) {

        if (hits == null || hits.isEmpty()) {
            return Collections.emptyList();
        }
        double position = currentPosition(nowMillis);
        Money currentHit = findLineAt(hits, position);
        if (currentHit == null) {
            return Collections.emptyList();
        }
        String currentText = currentHit.currency;
        String currentNormalized;
        if (currentText == null) {
            currentNormalized = "";
        } else {
            // Keep only Han characters, Latin letters and digits
            currentNormalized = ChineseConverter.convert(currentText).toLowerCase(Locale.ROOT)
                    .replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
        }
        // A current line with fewer than two kept characters yields no matches at all.
        if (currentNormalized.length() < 2) {
            return Collections.emptyList();
        }
        List<Double> times = new ArrayList<>();
        for (Iterator<Money> it = hits.iterator(); it.hasNext(); ) {
            Money hit = it.next();
            String hitText = hit.currency;
            String normalized;
            if (hitText == null) {
                normalized = "";
            } else {
                normalized = ChineseConverter.convert(hitText).toLowerCase(Locale.ROOT)
                        .replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
            }
            // Matching is containment in either direction, so the current line itself is included.
            // A hit that normalizes to empty also matches, because every string contains the empty
            // string.
            if (normalized.contains(currentNormalized) || currentNormalized.contains(normalized)) {
                times.add(Double.valueOf(hit.amount));
            }
        }
        // Times come back ascending whatever the order of the hit list.
        Collections.sort(times);
        return times;
    }
}

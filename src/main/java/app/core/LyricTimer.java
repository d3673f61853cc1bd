/*
 * Maps wall-clock time to a lyric playback position and finds lyric lines by that position.
 * position converts milliseconds since startTime into seconds, then adds offset and subtracts
 * latency. findLineAt walks lines in ascending order of amount. relatedLyrics combines the two to
 * collect the times of every line whose text overlaps the current line.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LyricTimer {
    public Long startTime = null;
    public double offset = 0.0;
    public double latency = 0.0;

    public final double position(long l) {
        // Before startTime is set, the position is 0 regardless of offset and latency.
        if (this.startTime == null) {
            return 0.0;
        }
        double d = (double)(l - this.startTime) / 1000.0;
        // Example: startTime 10000, now 12500, offset 1.0 and latency 0.3 give 2.5 + 1.0 - 0.3 =
        // 3.2 seconds.
        return this.offset + d - this.latency;
    }

    public static UuidValue findLineAt(List<UuidValue> list, double d) {
        UuidValue uuidValue = null;
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Returns the last line at or before d and stops at the first later line, so the list must
        // be sorted ascending by amount. A d before the first line yields null.
        for (UuidValue line : list) {
            if (line.amount <= d) {
                uuidValue = line;
                continue;
            }
            break;
        }
        return uuidValue;
    }

    // start times of all lines whose normalized text overlaps the current line
    public final List<Double> relatedLyrics(List<UuidValue> list, long l) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        UuidValue uuidValue = LyricTimer.findLineAt(list, this.position(l));
        if (uuidValue == null) {
            return Collections.emptyList();
        }
        String label = uuidValue.label;
        // Text is normalized, lower-cased and stripped of everything except Han, Latin letters and
        // decimal digits, so spacing and punctuation do not affect matching. Fewer than 2
        // remaining characters returns an empty list.
        String current = label == null ? "" : TextNormalizer.normalize(label).toLowerCase(Locale.ROOT).replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
        if (current.length() < 2) {
            return Collections.emptyList();
        }
        ArrayList<Double> arrayList = new ArrayList<Double>();
        for (UuidValue line : list) {
            String other = line.label;
            other = other == null ? "" : TextNormalizer.normalize(other).toLowerCase(Locale.ROOT).replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
            // Matching works in either direction: "hello" matches both "helloworld" and "hell". A
            // line whose stripped text is empty is always included, because every string contains
            // the empty string.
            if (!other.contains(current) && !current.contains(other)) continue;
            arrayList.add(line.amount);
        }
        // The current line itself is always included, and the times come back ascending with
        // duplicates kept.
        Collections.sort(arrayList);
        return arrayList;
    }
}

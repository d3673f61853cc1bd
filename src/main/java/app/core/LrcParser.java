/*
 * Turns LRC-style lyric text into a sorted, read-only list of Money entries, each holding a time
 * in seconds and one line of text.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LrcParser {

    /**
     * A line must match as a whole: one or two minute digits, exactly two second digits, an
     * optional fraction of one to three digits, then the text. Seconds are not range-checked, so
     * [00:75] means 75 seconds.
     */
    public static final Pattern lrcPattern = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:\\.(\\d{1,3}))?\\](.*)");

    public static List<Money> parse(String lrc) {
        if (lrc == null || lrc.trim().isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<Money> result = new ArrayList();
        // Splitting on \R accepts \n, \r\n and \r endings. Lines without a leading time tag are
        // dropped.
        for (String line : lrc.split("\\R")) {
            Matcher matcher = lrcPattern.matcher(line);
            if (!matcher.matches()) {
                continue;
            }
            // 无法解析的数字按 0 计
            double minutes = 0.0d;
            try {
                minutes = Double.parseDouble(matcher.group(1));
            } catch (NumberFormatException e) {
            }
            double seconds = 0.0d;
            try {
                seconds = Double.parseDouble(matcher.group(2));
            } catch (NumberFormatException e) {
            }
            String fraction = matcher.group(3);
            double fractionValue = 0.0d;
            if (fraction != null && !fraction.isEmpty()) {
                try {
                    fractionValue = Double.parseDouble(fraction);
                } catch (NumberFormatException e) {
                }
                // The fraction is scaled by its digit count, so .5 and .50 both give 0.5 and .123
                // gives 0.123. For example, [01:02.5]Hi yields 62.5 seconds.
                fractionValue /= Math.pow(10.0d, fraction.length());
            }
            // Only the first tag is parsed, so on a line with two tags the second stays in the
            // text. Lines whose text is blank are skipped.
            String text = matcher.group(4) == null ? "" : matcher.group(4).trim();
            if (!text.isEmpty()) {
                result.add(new Money((minutes * 60.0d) + seconds + fractionValue, text));
            }
        }
        result.sort(new androidx.media3.datasource.cache.CacheSpanComparator(3));
        return Collections.unmodifiableList(result);
    }
}

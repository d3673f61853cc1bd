/*
 * Turns LRC lyric text into a sorted, read-only list of timed lines.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LyricParser {
   public static final Pattern LRC_LINE_PATTERN = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:\\.(\\d{1,3}))?\\](.*)");

   /**
    * Null or blank text gives an empty list. Otherwise each line matching [m:ss] or [m:ss.f]
    * followed by text becomes an entry. Lines that do not match, or whose text is blank after
    * trimming, are dropped.
    */
   public static List parseLrc(String text) {
      if (text != null && !text.trim().isEmpty()) {
         ArrayList<Money> timed = new ArrayList<>();
         // \R splits on any line break (LF, CRLF, CR and the Unicode separators), so mixed endings
         // parse alike.
         for (String line : text.split("\\R")) {
            Matcher matcher = LRC_LINE_PATTERN.matcher(line);
            if (matcher.matches()) {
               String minutesText = matcher.group(1);
               double seconds;
               double minutes = 0.0;
               try {
                  minutes = Double.parseDouble(minutesText);
               } catch (NumberFormatException ignored) {
               }

               String secondsText = matcher.group(2);

               try {
                  seconds = Double.parseDouble(secondsText);
               } catch (NumberFormatException ignored) {
                  seconds = 0.0;
               }

               String fractionText = matcher.group(3);
               double timeSeconds = seconds;
               if (!(fractionText == null || fractionText.isEmpty())) {
                  double fraction;
                  try {
                     fraction = Double.parseDouble(fractionText);
                  } catch (NumberFormatException ignored) {
                     fraction = 0.0;
                  }

                  // The fraction is scaled by its own digit count, so ".5" and ".500" both give
                  // 0.5. Example: [01:23.45] gives 23 + 45/100 = 23.45 s, then 1 × 60 + 23.45 =
                  // 83.45 s.
                  timeSeconds = seconds + fraction / Math.pow(10.0, (double)fractionText.length());
               }

               String lyric = "";
               if (matcher.group(4) != null) {
                  lyric = matcher.group(4).trim();
               }

               if (!lyric.isEmpty()) {
                  timed.add(new Money(minutes * 60.0 + timeSeconds, lyric));
               }
            }
         }

         // The list is sorted in place by the comparator before being wrapped, so the returned
         // view is already ordered.
         timed.sort(new androidx.media3.datasource.cache.CacheSpanComparator(3));
         return Collections.unmodifiableList(timed);
      } else {
         return Collections.emptyList();
      }
   }
}

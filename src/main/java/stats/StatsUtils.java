/*
 * Static helpers for a statistics layer: null-tolerant string checks, SHA-1 hex and gzip-Base64
 * encoding, a padded package key, and wrappers that forward events to the StatsRecorder of a
 * CacheEntry. Each logging helper ignores a null entry and passes its arguments to the recorder's
 * record or recordTagged. Both stash methods are synchronized on the class, so callers enter them
 * one at a time. Failures in key building, hashing and compression are swallowed and give empty or
 * null results.
 */
package stats;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Base64;

import j0.j_2;
import j0.k_2;
import j0.l_2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import kotlin.enums.EnumEntries;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import app.ContextHolder;
import cache.CacheEntry;
import config.Settings;
import logging.ServiceReply;
import tasks.TaskRunner;

public abstract class StatsUtils {

    // Package name padded with zeros and cut to 24 characters.
    public static String buildPackageKey() {
        String appKey;
        try {
            appKey = ContextHolder.appContext.getApplicationContext().getPackageName();
        } catch (Throwable e) {
            ServiceReply.error(e);
            appKey = "";
        }

        // Twenty-eight zeros guarantee at least 28 characters, so substring never throws;
        // "com.a.b" (7 chars) gains 17 zeros, while a failed lookup yields 24 zeros.
        return (appKey + "0000000000000000000000000000").substring(0, 24);
    }

    public static String getMapValue(String key, Map source) {
        if (source == null) {
            return "";
        } else {
            // A null map or absent key yields an empty string; a non-String value would throw
            // ClassCastException from the cast.
            String value = (String)source.get(key);
            return value == null ? "" : value;
        }
    }

    public static synchronized void stashStatistic(Context context, CacheEntry entry, String keyPart, String value) {
        // A null context or entry returns without logging anything.
        if (context != null && entry != null) {
            ServiceReply.info("mspl", "StatisticManager stash start");
            // When enabled, storage is deferred to an IdCache task; otherwise the value is stored
            // on the calling thread under a key the recorder derives from keyPart.
            if (Settings.instance().isEnabled()) {
                TaskRunner.submit(new IdCache(context, entry, keyPart, value));
            } else {
                try {
                    StatisticStore.store(context, entry.recorder.buildKey(keyPart), value);
                } catch (Throwable e) {
                    ServiceReply.error(e);
                }
            }

            ServiceReply.info("mspl", "StatisticManager stash finish");
        }
    }

    public static void logBizEvent(CacheEntry entry, String message) {
        if (entry == null) {
        } else {
            entry.recorder.record("biz", message);
        }
    }

    public static void logPairEvent(CacheEntry entry, String eventName, String first, String second) {
        if (entry == null) {
        } else {
            StatsRecorder recorder = entry.recorder;
            recorder.record(eventName, first + "|" + second);
        }
    }

    public static void logThrowable(CacheEntry entry, String profile, String eventName, Throwable throwable) {
        if (entry == null) {
        } else {
            String eventType = profile;
            String eventDetail = eventName;
            // The profile becomes the recorder tag and eventName its detail, with the throwable's
            // description as the third argument.
            String errorDescription = StatsRecorder.describe(throwable);
            String eventTag = eventType;
            String detail = eventDetail;
            entry.recorder.recordTagged(eventTag, detail, errorDescription);
        }
    }

    public static void logBizThrowable(CacheEntry entry, String eventName, Throwable throwable, String bizName) {
        if (entry == null) {
        } else {
            String errorDescription = StatsRecorder.describe(throwable);
            // The stored detail reads "bizName: description", so bizName prefixes the error text.
            entry.recorder.recordTagged("biz", eventName, bizName + ": " + errorDescription);
        }
    }

    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        } else {
            int index = 0;

            // An empty string skips the loop and counts as blank, like null.
            for(int length = text.length(); index < length; ++index) {
                if (!Character.isWhitespace(text.charAt(index))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean equalsNullable(String left, String right) {
        // Two nulls compare equal; a null and a non-null never do.
        return left == null ? right == null : left.equals(right);
    }

    public static synchronized void stashStatisticsAsync(Context context, CacheEntry entry, String keyPart, String value) {
        if (context != null && entry != null) {
            // Unlike stashStatistic, this hands over the recorder itself and does no logging or
            // Settings check.
            StatisticReporter.report(context, entry.recorder, keyPart, value);
        }
    }

    public static void logEntry(CacheEntry entry, String profile, String eventName, String eventDetail) {
        if (entry == null) {
        } else {
            entry.recorder.recordTagged(profile, eventName, eventDetail);
        }
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static void checkRadix(int radix) {
        IntProgression validRange = new IntRange(2, 36);
        // Accepts 2 through 36 inclusive; radix 37 gives the message "radix 37 was not in valid
        // range 2..36".
        if (2 > radix || radix > validRange.getLast()) {
            throw new IllegalArgumentException(new StringBuilder("radix ").append(radix).append(" was not in valid range ")
                    .append(new IntRange(2, 36)).toString());
        }
    }

    public static String sha1Hex(String text) {
        try {
            // Blank input and any exception, such as an unavailable algorithm, both return null.
            if (isBlank(text)) {
                return null;
            } else {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(text.getBytes("UTF-8"));
                byte[] bytes = digest.digest();

                StringBuilder builder = new StringBuilder();

                for(int index = 0; index < bytes.length; ++index) {
                    // Formatter turns a negative byte into its unsigned value, so each byte gives
                    // two lowercase hex digits and the 20-byte digest gives 40 characters.
                    builder.append(String.format("%02x", bytes[index]));
                }

                return builder.toString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static final EnumEntries entriesOf(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return kotlin.enums.EnumEntriesKt.enumEntries(entries);
    }

    public final static boolean charEqualsIgnoreCase(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upperSecond;
            char upperFirst = Character.toUpperCase(first);
            // Comparing lowercase forms of the uppercased chars also matches letters whose
            // uppercase forms differ but lowercase forms agree.
            if (upperFirst != (upperSecond = Character.toUpperCase(second)) && Character.toLowerCase(upperFirst) != Character.toLowerCase(upperSecond)) {
                return false;
            } else {
                return true;
            }
        }
    }

    // 4-byte little-endian length prefix followed by the gzip data, URL-safe Base64 encoded.
    public static String compressToBase64(String text) {
        try {
            // The prefix records the char count of text, not its UTF-8 byte count; "abc" gives
            // bytes 03 00 00 00.
            final byte[] lengthPrefix = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(text.length()).array();

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(text.length());
            OutputStream gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(text.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer; reading byteStream before this would
            // return incomplete data.
            gzipStream.close();
            byteStream.close();

            final byte[] compressedData = new byte[4 + byteStream.toByteArray().length];

            System.arraycopy(lengthPrefix, 0, compressedData, 0, 4);

            System.arraycopy(byteStream.toByteArray(), 0, compressedData, 4, byteStream.toByteArray().length);

            return Base64.encodeToString(compressedData, 8);
        } catch (Exception ex) {
            // A null text fails at text.length() and lands here, giving an empty string.
            return "";
        }
    }

    public static final boolean isWhitespaceOrSpace(char ch) {
        // isSpaceChar adds non-breaking spaces such as U+00A0, which isWhitespace excludes.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    public static j_2 wrapSerializable(j_2 supplier) {
        // Instances of l_2 or k_2 come back unchanged; other suppliers are wrapped in k_2 if
        // Serializable, else in l_2.
        if (supplier instanceof l_2) {
            return supplier;
        } else if (supplier instanceof k_2) {
            return supplier;
        } else {
            return (j_2)(supplier instanceof Serializable ? new k_2(supplier) : new l_2(supplier));
        }
    }
}

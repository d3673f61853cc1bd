/*
 * Hex helpers: a digit table, a single-character parser, and a binary search that maps a byte
 * offset to a segment index in okio's SegmentedByteString directory.
 */
package app.buffer;

import kotlin.jvm.internal.Intrinsics;

import okio.SegmentedByteString;

public abstract class HexDigits {
    public static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Accepts 0-9, a-f and A-F, using ':' and 'g'/'G' as exclusive upper bounds just past '9' and
     * 'f'/'F'. 'c' and 'C' both give 12, and any other character throws IllegalArgumentException.
     */
    public static final int hexValue(char c) {
        if ('0' <= c && c < ':') {
            return c - '0';
        }
        if ('a' <= c && c < 'g') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c < 'G') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /** Binary search over the directory for the index of the segment holding pos. */
    public static final int binarySearchSegment(SegmentedByteString byteString, int pos) {
        Intrinsics.checkNotNullParameter(byteString, "<this>");
        // Searches for pos + 1 among the first segmentCount directory entries, with half as the
        // low bound and size as the high bound. If the directory starts [3, 7], pos 2 finds 3
        // exactly at index 0, while pos 3 searches for 4, misses, and ends with half 1.
        int segment = pos + 1;
        int segmentCount = byteString.getSegments$okio().length;
        int[] directory = byteString.getDirectory$okio();
        Intrinsics.checkNotNullParameter(directory, "<this>");
        int size = segmentCount - 1;
        int half = 0;
        while (true) {
            int i;
            if (half <= size) {
                int j = half + size;
                i = j >>> 1;
                int value = directory[i];
                if (value < segment) {
                    half = i + 1;
                    continue;
                } else {
                    if (value > segment) {
                        size = i - 1;
                        continue;
                    }
                }
            } else {
                // On a miss, i is encoded as -(insertion point) - 1, and ~i turns it back into the
                // insertion point, which is the index of the segment holding pos.
                i = -half - 1;
            }
            return i < 0 ? ~i : i;
        }
    }
}

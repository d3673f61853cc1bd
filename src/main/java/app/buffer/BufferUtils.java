/*
 * Helper routines over okio's segmented Buffer: a byte-range comparison that follows the segment
 * chain, a line reader that strips LF or CRLF, and a trie-driven prefix matcher for Options.
 * Buffer segments form a circular list that starts at head. Both scanners advance through next and
 * treat a return to head as the end of data. selectPrefix reads the flat int trie from Options and
 * returns an option index or -1. It returns -2 only when the data runs out and selectTruncated is
 * set.
 */
package app.buffer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import java.io.EOFException;

import okio.Buffer;
import okio.Options;
import okio.Segment;

public abstract class BufferUtils {
    /**
     * Lowercase hex digit bytes in value order, so HEX_BYTES[n] is the ASCII digit for nibble n;
     * for example, HEX_BYTES[11] is 'b'.
     */
    public static final byte[] HEX_BYTES;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_BYTES = bytes;
    }

    /**
     * Compares buffered bytes, starting at pos in segment, against bytes[1] through
     * bytes[bytesLimit - 1]. bytes[0] is never examined, so the caller must line pos up with
     * bytes[1]. At a segment's limit the comparison continues at next's pos, and checkNotNull
     * fails if the chain ends before all those bytes are compared.
     */
    public static final boolean rangeEquals(Segment segment, int pos, byte[] bytes, int bytesLimit) {
        int segmentPos = pos;
        int segmentLimit = segment.limit;
        byte[] segmentData = segment.data;
        for (int i = 1; i < bytesLimit; i++) {
            if (segmentPos == segmentLimit) {
                segment = segment.next;
                Intrinsics.checkNotNull(segment);
                segmentPos = segment.pos;
                segmentLimit = segment.limit;
                segmentData = segment.data;
            }
            if (segmentData[segmentPos] != bytes[i]) {
                return false;
            }
            segmentPos++;
        }
        return true;
    }

    /**
     * Reads the line that ends at index newline, which must point at the terminator; the
     * terminator is consumed but not returned. With "ab\r\n" and newline 3, byte 2 is 13 (CR), so
     * 2 bytes "ab" are read and 2 are skipped; with "ab\n" and newline 2, "ab" is read and 1 byte
     * is skipped.
     */
    public static final String readUtf8Line(Buffer source, long newline) throws EOFException {
        Intrinsics.checkNotNullParameter(source, "<this>");
        // The newline > 0 guard keeps getByte from reading index -1 when the line is empty.
        if (newline > 0) {
            long j = newline - 1;
            if (source.getByte(j) == 13) {
                String result = source.readString(j, Charsets.UTF_8);
                source.skip(2L);
                return result;
            }
        }
        String result = source.readString(newline, Charsets.UTF_8);
        source.skip(1L);
        return result;
    }

    /**
     * Walks the options trie over the buffered segments. Returns the matched option index,
     * -1 when nothing matches, or -2 when the data ends early and selectTruncated is set.
     */
    public static final int selectPrefix(Buffer source, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        // An empty buffer has no head, so nothing can match; it counts as truncated when the
        // caller asked for that.
        Segment head = source.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        int segmentPos = head.pos;
        int segmentLimit = head.limit;
        byte[] segmentData = head.data;
        Segment s = head;
        // best holds the deepest prefix result seen so far and is what gets returned when a later
        // byte fails to match.
        int best = -1;
        int triePos = 0;
        outer:
        while (true) {
            // Each node begins with two ints: its header (trieNode), then the option index matched
            // if input stops here, or -1. triePos is moved past both.
            int triePos2 = triePos + 1;
            int[] trie = options.getTrie$okio();
            int trieNode = trie[triePos];
            triePos += 2;
            int possiblePrefixResult = trie[triePos2];
            if (possiblePrefixResult != -1) {
                best = possiblePrefixResult;
            }
            // s becomes null once the last segment is consumed, and this check comes after best is
            // updated, so the prefix result of the node just reached is still recorded before
            // leaving.
            if (s == null) {
                break;
            }
            int result;
            int nextPos;
            if (trieNode < 0) {
                // Negative node: a run of bytes that must all match in order.
                int scanEnd = trieNode * -1 + triePos;
                while (true) {
                    nextPos = segmentPos + 1;
                    int currentByte = segmentData[segmentPos] & 0xFF;
                    int nextTriePos = triePos + 1;
                    if (currentByte != trie[triePos]) {
                        return best;
                    }
                    boolean scanComplete = nextTriePos == scanEnd;
                    // Stepping past a segment's limit moves to the next segment. Wrapping round to
                    // head means the data is used up: this aborts as truncated in the middle of a
                    // run but is accepted if the run just finished.
                    if (nextPos == segmentLimit) {
                        Intrinsics.checkNotNull(s);
                        s = s.next;
                        Intrinsics.checkNotNull(s);
                        nextPos = s.pos;
                        segmentLimit = s.limit;
                        segmentData = s.data;
                        if (s == head) {
                            if (!scanComplete) {
                                break outer;
                            }
                            s = null;
                        }
                    }
                    if (scanComplete) {
                        result = trie[nextTriePos];
                        break;
                    }
                    segmentPos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // Non-negative node: choose among trieNode candidate bytes.
                nextPos = segmentPos + 1;
                int currentByte = segmentData[segmentPos] & 0xFF;
                // Candidate bytes occupy trie[triePos..selectEnd-1], and each one's result sits
                // trieNode ints later. With trieNode 2 at triePos 2, the candidates are trie[2]
                // and trie[3] and their results are trie[4] and trie[5].
                int selectEnd = triePos + trieNode;
                while (true) {
                    if (triePos == selectEnd) {
                        return best;
                    }
                    if (currentByte == trie[triePos]) {
                        result = trie[triePos + trieNode];
                        if (nextPos == segmentLimit) {
                            s = s.next;
                            Intrinsics.checkNotNull(s);
                            nextPos = s.pos;
                            segmentLimit = s.limit;
                            segmentData = s.data;
                            if (s == head) {
                                s = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A non-negative result is a completed option index. A negative one is the next node's
            // position, negated, so -7 continues at trie[7].
            if (result >= 0) {
                return result;
            }
            triePos = -result;
            segmentPos = nextPos;
        }
        // Reached when input ran out before a decision. With selectTruncated the caller gets -2,
        // signalling that more data could change the answer; otherwise the best prefix match is
        // returned.
        return selectTruncated ? -2 : best;
    }
}

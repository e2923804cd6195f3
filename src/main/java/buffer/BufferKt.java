/*
 * Reads text lines from an Okio Buffer and matches the buffer's leading bytes against a set of
 * Options stored as an int trie. readUtf8Line consumes bytes up to a known line feed and drops a
 * carriage return just before it. select steps through the buffer's circular list of segments and
 * the trie together, keeping the last option index seen at a node, until a result, a mismatch or
 * the end of the bytes.
 */
package buffer;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import okio.Buffer;
import okio.Options;
import okio.Segment;

public final class BufferKt {
    public static final byte[] HEX_DIGITS;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_DIGITS = bytes;
    }

    /**
     * newlineIndex must be the offset of a line feed already in the buffer, and the terminator is
     * skipped as well. For "ab\r\n" and index 3, byte 2 is 13, so "ab" is read and two bytes are
     * skipped.
     */
    public static final String readUtf8Line(Buffer buf, long newlineIndex) throws EOFException {
        Intrinsics.checkNotNullParameter(buf, "<this>");
        // At index 0 no carriage return can come first, so an empty line is read and one byte is
        // skipped.
        if (newlineIndex > 0) {
            long crIndex = newlineIndex - 1L;
            if (buf.getByte(crIndex) == ((byte) 13)) {
                String line = buf.readString(crIndex, Charsets.UTF_8);
                buf.skip(2);
                return line;
            }
        }
        String line = buf.readString(newlineIndex, Charsets.UTF_8);
        buf.skip(1L);
        return line;
    }

    /**
     * Walks the trie of the options over the buffered bytes and returns the index of the matching option,
     * -1 if none matches, or -2 if the buffer ended before a match was decided and truncation is allowed.
     */
    public static final int select(Buffer buf, Options options, boolean allowTruncated) {
        Intrinsics.checkNotNullParameter(buf, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        Segment head = buf.head;
        // An empty buffer has no segments, so no option can be matched from it.
        if (head == null) {
            return allowTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        int[] trie = options.getTrie$okio();
        Segment segment = head;
        int trieIndex = 0;
        int matchedIndex = -1;
        outer:
        while (true) {
            // Each node starts with a step and the option index that ends at that node, or -1. A
            // negative step is a run of -step bytes; otherwise the node has step choice bytes
            // followed by step next entries.
            int step = trie[trieIndex++];
            int candidateIndex = trie[trieIndex++];
            if (candidateIndex != -1) {
                matchedIndex = candidateIndex;
            }
            // A null segment means the last byte was already used, so the walk stops at this node.
            if (segment == null) {
                break;
            }
            int next;
            int nextPos;
            // Past the run's bytes sits one next entry, which runComplete reaches when trieIndex
            // equals -step plus the starting index.
            if (step < 0) {
                // a run of bytes that must all match
                int runEnd = -step + trieIndex;
                while (true) {
                    nextPos = pos + 1;
                    int value = data[pos] & 255;
                    if (value != trie[trieIndex++]) {
                        return matchedIndex;
                    }
                    boolean runComplete = trieIndex == runEnd;
                    if (nextPos == limit) {
                        Intrinsics.checkNotNull(segment);
                        segment = segment.next;
                        Intrinsics.checkNotNull(segment);
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Coming back to head means the bytes are used up; a run that is not
                        // finished cannot be decided.
                        if (segment == head) {
                            if (!runComplete) {
                                break outer;
                            }
                            segment = null;
                        }
                    }
                    if (runComplete) {
                        next = trie[trieIndex];
                        break;
                    }
                    pos = nextPos;
                }
            } else {
                // a choice between several single bytes
                nextPos = pos + 1;
                int value = data[pos] & 255;
                int choicesEnd = trieIndex + step;
                while (true) {
                    if (trieIndex == choicesEnd) {
                        return matchedIndex;
                    }
                    if (value == trie[trieIndex]) {
                        next = trie[trieIndex + step];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.checkNotNull(segment);
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            // A next of zero or more is an option index to return; a negative one is the negated
            // trie index of the next node.
            if (next >= 0) {
                return next;
            }
            trieIndex = -next;
            pos = nextPos;
        }
        if (allowTruncated) {
            return -2;
        }
        return matchedIndex;
    }
}

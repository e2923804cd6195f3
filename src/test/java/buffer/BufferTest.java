/*
 * Tests okio Buffer helpers in this package's BufferKt and SegmentsKt: reading lines, matching the
 * longest Options prefix and locating the segment that holds a byte in a snapshot. Several cases
 * are sized around okio's 8192-byte segments so that reads cross a segment edge.
 */
package buffer;

import static org.junit.Assert.assertEquals;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.SegmentedByteString;

import org.junit.Test;

public class BufferTest {

    @Test
    public void readsLinesWithEitherTerminator() throws Exception {
        Buffer buf = new Buffer().writeUtf8("ab\r\ncd\nef");
        // The "\r" before the newline is dropped too, so the first line is "ab"; the second ends
        // at a bare "\n".
        assertEquals("ab", BufferKt.readUtf8Line(buf, buf.indexOf((byte) '\n')));
        assertEquals("cd", BufferKt.readUtf8Line(buf, buf.indexOf((byte) '\n')));
        // The last line has no terminator, so the rest is read directly.
        assertEquals("ef", buf.readUtf8());
    }

    @Test
    public void selectsTheLongestOptionPrefix() throws Exception {
        Options options = Options.of(ByteString.encodeUtf8("abc"), ByteString.encodeUtf8("abd"),
                ByteString.encodeUtf8("x"), ByteString.encodeUtf8("ab"));
        // The result is the option's index in Options.of order: "abd" is 1.
        assertEquals(1, BufferKt.select(new Buffer().writeUtf8("abd"), options, false));
        // "abx" matches no three-byte option, so it falls back to the shorter prefix "ab", index
        // 3.
        assertEquals(3, BufferKt.select(new Buffer().writeUtf8("abx"), options, false));
        assertEquals(3, BufferKt.select(new Buffer().writeUtf8("ab"), options, false));
        // With true, a buffer that could still grow into a longer option gives -2 instead of the
        // short match.
        assertEquals(-2, BufferKt.select(new Buffer().writeUtf8("ab"), options, true));
        assertEquals(-1, BufferKt.select(new Buffer().writeUtf8("q"), options, false));
        // Skipping 8191 bytes leaves "abc" starting on the last byte of the first segment, so
        // matching must cross into the next segment.
        Buffer split = new Buffer().write(new byte[8191]).writeUtf8("abc");
        split.skip(8191);
        assertEquals(0, BufferKt.select(split, options, false));
    }

    @Test
    public void findsTheSegmentHoldingAByte() {
        SegmentedByteString bytes = (SegmentedByteString) new Buffer().write(new byte[3 * 8192]).snapshot();
        // 8191 is the last byte of segment 0, 8192 the first byte of segment 1 and 24575, that is
        // 3 * 8192 - 1, the last byte of segment 2.
        assertEquals(0, SegmentsKt.findSegment(bytes, 8191));
        assertEquals(1, SegmentsKt.findSegment(bytes, 8192));
        assertEquals(2, SegmentsKt.findSegment(bytes, 24575));
    }
}

/*
 * Checks the static helpers of DataUtils by their results on small inputs: string splitting and
 * padding, byte and hex conversion, sorting and diffing Hashtables, decimal formatting, and a
 * search up the Android view tree. It runs under Robolectric because the last test builds real
 * views and uses a resource tag id.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.NullMarker;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void strings() {
        // The empty field between the two commas is kept as "".
        assertArrayEquals(new String[] {"a", "", "b"}, DataUtils.split("a,,b", ","));
        // Gives the text after the second comma; asking for a third comma that isn't there gives
        // null.
        assertEquals("c", DataUtils.substringAfterNth("a,b,c", ',', 2));
        assertNull(DataUtils.substringAfterNth("a,b", ',', 3));
        // 42 is padded with zeros on the left to width 5.
        assertEquals("00042", DataUtils.padLeft(5, "42"));
        // Matches are replaced left to right without overlap: "aa" at 0 becomes "b" and the last
        // "a" stays, giving "ba".
        assertEquals("ba", DataUtils.replaceAll("aaa", "aa", "b"));
        // Surrounding blanks and case are ignored for "yes", while "on" is not a true value.
        assertTrue(DataUtils.parseBoolean(" YES "));
        assertFalse(DataUtils.parseBoolean("on"));
        assertTrue(DataUtils.isBlank(" \t"));
        assertEquals(3, DataUtils.splitChunks(new String(new char[2050])).length);
        // null sorts before any string instead of throwing.
        assertTrue(DataUtils.compareStrings(null, "a") < 0);
    }

    @Test
    public void bytesAndHex() {
        // Hex "ff" becomes byte -1, as Java bytes are signed.
        assertArrayEquals(new byte[] {10, -1}, DataUtils.hexToBytes("0aff"));
        // true puts a space between the hex bytes.
        assertEquals("0a ff", DataUtils.bytesToHexString(new byte[] {10, -1}, true));
        byte[] counter = {0, -1};
        // The array counts as one big-endian number: the low byte 0xff wraps to 0 and carries into
        // the high byte, so 00ff becomes 0100.
        DataUtils.increment(counter);
        assertArrayEquals(new byte[] {1, 0}, counter);
        byte[] data = new byte[8];
        // Written most significant byte first; readInt at offset 4 then reads bytes 5 to 8 back as
        // 0x05060708.
        DataUtils.writeLong(0x0102030405060708L, data, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, data);
        assertEquals(0x05060708, DataUtils.readInt(data, 4));
        // Trailing zero bytes are dropped from the text.
        assertEquals("hi", DataUtils.bytesToString(new byte[] {'h', 'i', 0, 0}));
        // A negative value gets a minus sign before its magnitude in hex, not a two's-complement
        // form: -255 gives "-ff".
        assertEquals("-ff", DataUtils.toHexLong(-255));
        // The null part is skipped.
        assertArrayEquals(new byte[] {1, 2}, DataUtils.concat(new byte[] {1}, null, new byte[] {2}));
    }

    @Test
    public void collections() {
        Hashtable table = new Hashtable();
        for (String key : new String[] {"a", "b", "c", "d"}) {
            table.put(key, key);
        }
        // Sorted in reverse (false), the listed keys fill the front as c, b, and the remaining
        // slots stay null, so the array keeps the table's size of four.
        assertArrayEquals(new String[] {"c", "b", null, null}, DataUtils.sortedKeys(table, false, "b", "c"));

        Hashtable orig = new Hashtable();
        orig.put("x", 1);
        orig.put("y", 2);
        Hashtable current = new Hashtable();
        current.put("x", 1);
        current.put("z", 3);
        // x is unchanged and left out; z was added and keeps its value, y was removed and is
        // marked with NullMarker.VALUE, giving two entries.
        Hashtable diff = (Hashtable) DataUtils.mergeDiff(orig, current, null);
        assertEquals(2, diff.size());
        assertEquals(3, diff.get("z"));
        assertSame(NullMarker.VALUE, diff.get("y"));

        Hashtable nested = new Hashtable();
        nested.put("n", new Hashtable());
        // A table whose only value is an empty table counts as empty.
        assertTrue(DataUtils.isNestedEmpty(nested));
        // The null element is skipped and the byte array is written as its own bracketed list.
        assertEquals("[1,[2,3]]", DataUtils.arrayToString(new Object[] {1, null, new byte[] {2, 3}}, false));
        assertEquals(11, DataUtils.growCapacity(8));
    }

    @Test
    public void numberFormatting() {
        // Trailing zeros are kept up to the precision, so 1.5 shows as 1.50.
        assertEquals("1.50", DataUtils.formatDecimal(1.5, 2));
        // With true, a whole result drops its decimals.
        assertEquals("2", DataUtils.roundToString(2.0, 2, true));
        // 2.675 comes out 2.67 because the double nearest 2.675 lies just below it.
        assertEquals("2.67", DataUtils.formatDecimal(2.675, 2));
        // Large values are written in full, with no grouping separators or exponent.
        assertEquals("12345678.90", DataUtils.formatDecimal(12345678.9, 2));
        // Small values stay in plain decimal form, not 1.2E-4.
        assertEquals("0.00012", DataUtils.formatDecimal(0.00012, 5));
    }

    @Test
    public void viewLookupFindsTheTaggedGroup() {
        LinearLayout outer = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout inner = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // Both outer and the text view carry the tag, yet outer is found: the starting view itself
        // doesn't count, and inner, with no tag, is passed over on the way up.
        outer.setTag(R.id.tag_question_view, Boolean.TRUE);
        text.setTag(R.id.tag_question_view, Boolean.TRUE);
        outer.addView(inner);
        inner.addView(text);
        assertSame(outer, DataUtils.findQuestionView(text));
        // A view with no tagged ancestor gives null.
        assertNull(DataUtils.findQuestionView(new TextView(RuntimeEnvironment.getApplication())));
    }
}

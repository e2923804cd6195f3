/*
 * Static helpers for text, byte arrays, legacy Hashtable and Vector collections, decimal
 * formatting and Android view lookup. None of the methods keep state, so each can be called on its
 * own. Several build on one another: the string renderers route through valueToString, which hands
 * byte[] to byteArrayToString and Object[] to arrayToString. The replace helpers sit on
 * replaceAll, and writeLong on writeInt. mergeDiff and deepCopy recurse through nested Hashtables,
 * treating any other value as a leaf.
 */
package app.text;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import model.NullMarker;

public class DataUtils {

  /**
   * True for null, an empty table, or a table whose values are all Hashtables that are themselves
   * nested-empty; any non-table value makes it false at once.
   */
  public static boolean isNestedEmpty(Hashtable hashtable) {
    if (hashtable == null || hashtable.isEmpty()) {
      return true;
    }
    boolean empty = true;
    Iterator iterator = hashtable.values().iterator();
    while (iterator.hasNext()) {
      Object value = iterator.next();
      if (value instanceof Hashtable) {
        empty = empty && isNestedEmpty((Hashtable) value);
        if (!empty) {
          return false;
        }
      } else {
        return false;
      }
    }
    return empty;
  }

  public static boolean isBlank(String input)
  {
    if (input == null) {
      return true;
    }
    if (input.trim().length() > 0){
      return false;
    }
    return true;
  }

  public static boolean hasBytes(byte[] bytes) {
    return bytes != null && bytes.length > 0;
  }

  public static boolean hasItems(Object[] objects) {
    return objects != null && objects.length > 0;
  }

  /**
   * Scans from the end and returns the first match, so for "a.b.c" and '.' it returns 3; a null
   * string throws.
   */
  public static int lastIndexOfChar(String string, char c)
  {
    char[] cs = string.toCharArray();
    int ix = -1;
    for (ix = cs.length - 1; ix >= 0; ix--) {
      if (cs[ix] == c) {
        return ix;
      }
    }

    return -1;
  }

  /**
   * Big-endian: the high 32 bits go to offset and the low 32 bits to offset + 4, so the array
   * needs offset + 8 bytes.
   */
  public static void writeLong(long value, byte[] bytes, int offset)
  {
    int high = (int) (value >>> 32);
    writeInt(high, bytes, offset);
    int low = (int) (value & 0xFFFFFFFF);
    writeInt(low, bytes, offset + 4);
  }

  /**
   * The sign is written separately instead of as two's complement, so -255 gives "-ff" and 255
   * gives "ff".
   */
  public static String toHexLong(long l)
  {
    if (l < 0) {
      return "-" + Long.toString(-l, 16);
    }
    else {
      return Long.toString(l, 16);
    }
  }

  /**
   * A null array is treated as empty, so the result always has length one more than the input.
   */
  public static byte[] appendByte(byte[] oriBytes, byte byteToAppend)
  {
    int len = oriBytes == null ? 0 : oriBytes.length;
    byte[] newBytes = new byte[len + 1];
    if (len > 0) {
      System.arraycopy(oriBytes, 0, newBytes, 0, len);
    }
    newBytes[len] = byteToAppend;
    return newBytes;
  }

  public static byte[] concat(byte[] first, byte[] second)
  {
    return concatAll(new byte[][] { first, second });
  }

  public static byte[] concat(byte[] first, byte[] second, byte[] third)
  {
    return concatAll(new byte[][] { first, second, third });
  }

  /**
   * Null entries count as empty, so {a, null, b} gives a followed by b.
   */
  public static byte[] concatAll(byte[][] arrays)
  {  

    int totalLength = 0;
    for (int i = 0; i < arrays.length; i++) {
      if (arrays[i] != null)
        totalLength += arrays[i].length;
    }
    byte[] result = new byte[totalLength];

    int offset = 0;
    for (int i = 0; i < arrays.length; i++) {
      if (arrays[i] == null) {
        continue;
      }
      int length = arrays[i].length;
      System.arraycopy(arrays[i], 0, result, offset, length);
      offset += length;
    }
    return result;
  }

  /**
   * Later puts overwrite existing keys in destination; destination must be non-null whenever
   * source is.
   */
  public static void putAllEntries(Hashtable source, Hashtable destination)
  {
    if (source != null) {
      Enumeration keys = source.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        destination.put(key, source.get(key));
      }
    }
  }

  /**
   * Membership uses equals via contains, and each element is checked against toVec as it grows, so
   * duplicates inside fromV are added only once.
   */
  public static void addAllUnique(Vector fromV, Vector toVec)
  {
    if (fromV != null) {
      int size = fromV.size();
      for (int ix = 0; ix < size; ix++) {
        Object elt = fromV.elementAt(ix);
        if (!toVec.contains(elt))
          toVec.addElement(elt);
      }
    }
  }

  /**
   * Returns the text after the n-th occurrence of pattern: "a:b:c" with ':' and n = 2 finds index
   * 1, then 3, and returns "c". n = 0 returns the whole line; too few occurrences or a negative n
   * give null.
   */
  public static String substringAfterNth(String line, char pattern, int n)
  {
    String value = null;
    int ix = 0;
    if (n == 0) {
      return line;
    }

    for (int i = 0; i < n; i++) {
      ix = line.indexOf(pattern, ix);
      if (ix < 0) {
        ix = -1;
        break;
      }
      // Stepping past the match makes the next search start after it and leaves ix pointing at the
      // first character to return.
      ix++;
    }

    if (ix > 0) {
      return line.substring(ix);
    }
    return value;
  }

  public static String bytesToString(byte[] bytes)
  {
    if (bytes == null) {
      return null;
    }
    try {
      int last = bytes.length;
      // Trailing zero bytes, as left by fixed-size buffers, are dropped before decoding.
      while ((last > 0) && (bytes[(last - 1)] == 0)) {
        last--;
      }
      return new String(bytes, 0, last, "UTF-8");
    } catch (Exception e) {
    }
    // Reached only when decoding throws; the raw bytes are then returned as lowercase hex.
    return toHex(bytes);
  }

  /**
   * Like copyRange, but an invalid offset or negative maxLength gives an empty string instead of
   * null.
   */
  public static String charsToString(char[] chars, int offset, int maxLength)
  {
    char[] temp = new char[0];
    if ((offset < chars.length) && (offset >= 0) && (maxLength >= 0)) {
      int len = Math.min(maxLength, chars.length - offset);
      temp = new char[len];
      System.arraycopy(chars, offset, temp, 0, len);
    }
    return new String(temp);
  }

  /**
   * Non-overlapping, left to right: "aaa" with "aa" replaced by "b" gives "ba". A null, empty or
   * whitespace-only line is returned as is.
   */
  public static String replaceAll(String line, String oldValue, String newValue) {
    if ((isBlank(line)) || (oldValue == null) || (oldValue.length() == 0)) {
      return line;
    }
    int last = 0;
    int pos = 0;
    int valueLen = oldValue.length();
    StringBuffer sbuffer = new StringBuffer();
    while ((pos = line.indexOf(oldValue, last)) >= 0) {
      sbuffer.append(line.substring(last, pos));
      sbuffer.append(newValue);
      last = pos + valueLen;
    }

    sbuffer.append(line.substring(last));
    line = sbuffer.toString();
    return line;
  }

  /**
   * Insertion sort into an array sized for every key. Keys must be Strings, and those outside the
   * inclusive range from startKey to endKey are skipped, leaving null slots at the end.
   */
  public static String[] sortedKeys(Hashtable hashTbl, boolean ascending, String startKey, String endKey)
  {
    String[] keys = new String[hashTbl.size()];
    Enumeration e = hashTbl.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      if (((startKey != null) && (startKey.compareTo(k) > 0)) || ((endKey != null) && (endKey.compareTo(k) < 0)))
      {
        continue;
      }
      // Inserts k before the first stored key that should follow it. Ascending keys b, a, c go
      // [b], then [a, b], then [a, b, c].
      for (int ix = 0; ix < keys.length; ix++)
      {
        if (keys[ix] == null) {
          keys[ix] = k;
          break;
        }

        int isGreater = ascending ? keys[ix].compareTo(k) : k.compareTo(keys[ix]);
        if (isGreater > 0) {
          // Shifting from the end overwrites the last slot; that slot is still null because the
          // array has room for every key.
          for (int ixx = keys.length - 2; ixx >= ix; ixx--)
            keys[(ixx + 1)] = keys[ixx];
          keys[ix] = k;
          break;
        }
      }
    }
    return keys;
  }

  /**
   * Empty tokens are kept: "a,,b" split on "," gives a, "" and b, and a line without the delimiter
   * gives a one-element array.
   */
  public static String[] split(String line, String delim)
  {
    if (line == null) {
      return null;
    }
    Vector tokens = new Vector();
    int delimIx = line.indexOf(delim);
    while (delimIx >= 0) {
      String token = line.substring(0, delimIx);
      tokens.addElement(token);
      line = line.substring(delimIx + delim.length());
      delimIx = line.indexOf(delim);
    }
    tokens.addElement(line);
    String[] array = new String[tokens.size()];
    if (tokens.size() > 0) {
      for (int ix = 0; ix < tokens.size(); ix++) {
        array[ix] = ((String) tokens.elementAt(ix));
      }
    }
    return array;
  }

  public static String substringBefore(String line, String delim)
  {
    int ix = line.indexOf(delim);
    if (ix < 0)
      return null;
    return line.substring(0, ix);
  }

  public static String substringAfter(String line, String delim)
  {
    int ix = line.indexOf(delim);
    if (ix < 0)
      return null;
    return line.substring(ix + delim.length());
  }

  /**
   * maxLength is clamped to what remains: length 5, offset 3 and maxLength 10 give 2 bytes. An
   * offset out of range or a negative maxLength gives null.
   */
  public static byte[] copyRange(byte[] values, int offset, int maxLength)
  {
    byte[] temp = null;
    if ((offset < values.length) && (offset >= 0) && (maxLength >= 0)) {
      int len = Math.min(maxLength, values.length - offset);
      temp = new byte[len];
      System.arraycopy(values, offset, temp, 0, len);
    }
    return temp;
  }

  /**
   * Case-insensitive after trimming; only "true", "1" and "yes" give true.
   */
  public static boolean parseBoolean(String value)
  {
    if (value != null) {
      value = value.trim();
      boolean b = false;
      b |= value.equalsIgnoreCase("true");
      b |= value.equalsIgnoreCase("1");
      b |= value.equalsIgnoreCase("yes");
      return b;
    }
    return false;
  }

  /**
   * Cuts the text into pieces of at most 1023 characters.
   */
  public static String[] splitChunks(String inputString)
  {
    final int MAX_LEN = 1023;
    if (inputString.length() <= MAX_LEN) {
      String[] titleText = new String[1];
      titleText[0] = inputString;
      return titleText;
    }
    // Ceiling division: 2500 characters give 2 full chunks plus one of 454, so 3; exactly 2046
    // give 2.
    int maxLength;
    if (inputString.length() % MAX_LEN == 0)
      maxLength = inputString.length() / MAX_LEN;
    else {
      maxLength = inputString.length() / MAX_LEN + 1;
    }
    String[] arrayOfString = new String[maxLength];
    for (int i = 0; i < maxLength; i++) {
      int startIndex = i * MAX_LEN;
      int endIndex = (i + 1) * MAX_LEN;
      if (endIndex > inputString.length()) {
        endIndex = inputString.length();
      }
      String substring = inputString.substring(startIndex, endIndex);
      arrayOfString[i] = substring;
    }
    return arrayOfString;
  }

  public static Object[] toObjectArray(int[] array)
  {
    int len = array.length;
    Object[] temp = new Object[len];
    for (int i = 0; i < len; i++) {
      temp[i] = Integer.valueOf(array[i]);
    }
    return temp;
  }

  /**
   * Pads with '0' characters, so padLeft(5, "42") gives "00042"; a value already as long as len or
   * longer is returned unchanged.
   */
  public static String padLeft(int len, String value)
  {
    int padding = len - value.length();
    String prefix = "";
    StringBuffer sb = new StringBuffer();
    for(int iter = 0; iter<padding; iter++){
      sb.append("0");
    }
    sb.append(value);
    prefix = sb.toString();
    return prefix;
  }

  public static int[] toIntArray(Integer[] array)
  {
    int[] temp = null;
    if (array == null) {
      temp = new int[0];
    } else {
      int len = array.length;
      temp = new int[len];

      for (int i = 0; i < len; i++) {
        temp[i] = array[i].intValue();
      }
    }
    return temp;
  }

  public static byte[] appendOneByte(byte[] bytes, byte b)
  {
    byte[] a = { b };
    return concat(bytes, a);
  }

  public static String doubleToString(double d)
  {
    return String.valueOf(d).replaceFirst(",", ".");
  }

  /**
   * Keys are applied one after another in the table's enumeration order, so a later key also
   * matches text produced by an earlier replacement. Null values become empty strings.
   */
  public static String replaceAllFromMap(Hashtable map, String source) {
    String line = source;
    if (map == null)
      return line;
    Enumeration e = map.keys();
    while (e.hasMoreElements()) {
      String oldKey = e.nextElement().toString();
      String newKey = toStringOrEmpty(map.get(oldKey));
      line = replaceAll(line, oldKey, newKey);
    }
    return line;
  }

  public static String vectorToString(Vector vec)
  {
    if (vec == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer("[");
    for (int i = 0; i < vec.size(); i++) {
      if (i > 0) {
        buf.append(',');
      }
      buf.append(vec.elementAt(i));
    }
    return buf.append("]").toString();
  }

  /**
   * Two nulls are equal; one null and one array are not.
   */
  public static boolean bytesEqual(byte[] a, byte[] b)
  {
    if ((a == null) || (b == null))
      return a == b;
    if (a.length != b.length) {
      return false;
    }

    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  public static String byteArrayToString(byte[] bytes)
  {
    if (bytes == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer("[");
    for (int i = 0; i < bytes.length; i++) {
      if (i > 0) {
        buf.append(',');
      }
      buf.append(bytes[i]);
    }
    return buf.append("]").toString();
  }

  /**
   * Reads 4 bytes big-endian, the inverse of writeInt: bytes 01 02 03 04 give 0x01020304. Masking
   * with 0xFF keeps sign extension of negative bytes out of the upper bits.
   */
  public static int readInt(byte[] bytes, int offset)
  {
    int ix = offset;
    int b1 = (bytes[(ix++)] & 0xFF) << 24;
    int b2 = (bytes[(ix++)] & 0xFF) << 16;
    int b3 = (bytes[(ix++)] & 0xFF) << 8;
    int b4 = bytes[(ix++)] & 0xFF;
    return b1 | b2 | b3 | b4;
  }

  public static String arrayToString(Object[] objects)
  {
    return arrayToString(objects, true);
  }

  /**
   * Each byte becomes two lowercase hex digits with no separator; null gives an empty string.
   */
  public static String toHex(byte[] bytes)
  {
    if (bytes == null)
      return "";
    StringBuffer hexbuf = new StringBuffer();
    for (byte b : bytes) {
      String hex = Integer.toHexString(b & 0xFF);
      if (hex.length() < 2)
        hexbuf.append("0");
      hexbuf.append(hex);
    }
    return hexbuf.toString();
  }

  /**
   * With showNullValues false, null entries are skipped and no extra commas appear. Elements go
   * through valueToString, so nested arrays are rendered recursively.
   */
  public static String arrayToString(Object[] objects, boolean showNullValues)
  {
    if (objects == null) {
      return null;
    }

    StringBuffer buf = new StringBuffer("[");
    boolean firstTime = true;
    for (int i = 0; i < objects.length; i++) {
      Object object = objects[i];
      if ((object != null) || ((object == null) && (showNullValues))) {
        if (firstTime)
          firstTime = false;
        else {
          buf.append(',');
        }

        buf.append(valueToString(object));
      }
    }
    return buf.append("]").toString();
  }

  /**
   * Null sorts as the empty string, so null and "" compare equal.
   */
  public static int compareStrings(String a, String b)
  {
    return toStringOrEmpty(a).compareTo(toStringOrEmpty(b));
  }

  public static String[] toStringArray(Vector vec)
  {
    String[] temp = new String[vec.size()];
    for (int i = 0; i < temp.length; i++) {
      temp[i] = ((String) vec.elementAt(i));
    }
    return temp;
  }

  public static boolean contains(String a, String b)
  {
    if (a == null) {
      return false;
    }
    return a.indexOf(b) >= 0;
  }

  public static String byteLengthString(byte[] array)
  {
    if (array == null) {
      return null;
    }
    return Integer.toString(array.length);
  }

  public static int countChar(String a, char ch)
  {
    if ((a == null) || (a.length() == 0)) {
      return 0;
    }
    int count = 0;
    for (int i = 0; i < a.length(); i++) {
      if (a.charAt(i) == ch) {
        count++;
      }
    }
    return count;
  }

  public static String arrayLengthString(Object[] array) {
    if (array == null) {
      return null;
    }
    return Integer.toString(array.length);
  }

  /**
   * Nested Hashtables are copied recursively; all other values are shared with the source. A null
   * table gives a new empty one.
   */
  public static Hashtable deepCopy(Hashtable htable)
  {
    Hashtable copy = new Hashtable();
    if (htable != null) {
      Enumeration keys = htable.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = htable.get(key);
        if ((value instanceof Hashtable)) {
          value = deepCopy((Hashtable) value);
        }
        copy.put(key, value);
      }
    }
    return copy;
  }

  public static String toStringOrEmpty(Object object)
  {
    if (object == null) {
      return "";
    }
    return valueToString(object);
  }

  /**
   * Drains the given enumeration, so it is exhausted afterwards; the returned one reads from a
   * separate Vector.
   */
  public static Enumeration copyEnumeration(Enumeration enu) {
    Vector res = new Vector();
    while (enu.hasMoreElements()) {
      Object object = enu.nextElement();
      res.addElement(object);
    }
    return res.elements();
  }

  public static String toStringCase(Object object, boolean upperCase) {
    return upperCase ? toStringOrEmpty(object).toUpperCase() : toStringOrEmpty(object);
  }

  public static boolean equalsNullSafe(String a, String b) {
    if ((a == null) || (b == null)) {
      return a == b;
    }
    return a.equals(b);
  }

  /**
   * A byte[] is checked before Object[] because a primitive array is not an Object[] and would
   * otherwise fall to toString.
   */
  public static String valueToString(Object object)
  {
    if (object == null)
      return null;
    if ((object instanceof byte[]))
      return byteArrayToString((byte[]) object);
    if ((object instanceof Object[])) {
      return arrayToString((Object[]) object);
    }
    return object.toString();
  }

  /**
   * Builds the difference between two values; nested tables are compared key by key
   * and keys missing in the current table are marked as removed.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
public static Object mergeDiff(Object orig, Object current, Object ref)
  {
    // A value that did not exist before is reported whole.
    if (orig == null) {
      return current;
    }
    if ((orig instanceof Hashtable) && (current instanceof Hashtable)) {
      // A non-null ref that is not a table cannot be walked alongside the two tables, so it ends
      // in the IllegalStateException below.
      if ((ref == null) || ((ref instanceof Hashtable)))
      {
        Hashtable origHT = (Hashtable) orig;
        Hashtable currentHT = (Hashtable) current;
        Hashtable refHT = (Hashtable) ref;
        Hashtable merged = new Hashtable();
        Enumeration e = currentHT.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
          // A null result means the entry is unchanged and ref held nothing for it, so the key is
          // left out of the merged table.
          Object diff = mergeDiff(origHT.get(key), currentHT.get(key), refHT == null ? null : refHT.get(key));
          if (diff != null) {
            merged.put(key, diff);
          }
        }
        // A Hashtable cannot hold null values, so a null get means the key was removed from
        // current.
        e = origHT.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
          if (currentHT.get(key) == null) {
            merged.put(key, NullMarker.VALUE);
          }
        }
        return merged;
      }

      throw new IllegalStateException();
    }

    // For leaves, or a table paired with a non-table, an unequal value wins; an equal one falls
    // back to ref.
    if (!orig.equals(current)) {
      return current;
    }
    return ref;
  }

  /**
   * Every element must be an Integer; a null vector gives an empty array.
   */
  public static int[] vectorToIntArray(Vector vec)
  {
    int[] temp = null;
    if (vec == null) {
      temp = new int[0];
    } else {
      temp = new int[vec.size()];
      for (int i = 0; i < temp.length; i++) {
        temp[i] = ((Integer) vec.elementAt(i)).intValue();
      }
    }
    return temp;
  }

  public static void fill(byte[] array, byte value)
  {
    for (int i = 0; i < array.length; i++)
      array[i] = value;
  }

  public static ViewGroup findQuestionView(View view)
  {
    return findViewWithTag(view, R.id.tag_question_view);
  }

  /**
   * Walks from the view itself up through its parents and returns the first ViewGroup carrying a
   * tag under tagId. A tagged view that is not a ViewGroup is passed over and the search continues
   * upward.
   */
  public static ViewGroup findViewWithTag(View view, int tagId) {
	if (view == null) {
		return null;
	}
	if (view.getTag(tagId) != null && view instanceof ViewGroup) {
		return (ViewGroup) view;
	} else {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			return findViewWithTag((View) parent, tagId);
		}
		return null;
	}
}

  public static String formatDecimal(double number, int decimals) {
    return roundToString(number, decimals, false);
  }

  /**
   * Rounds half-even, and negative decimals throw. Non-strict mode pads zeros, so 3.0 with 2
   * decimals gives "3.00"; strict mode drops an all-zero fraction and gives "3".
   */
  public static String roundToString(double number, int decimals, boolean strictDigits)
  {
    if (decimals < 0) {
      throw new IllegalArgumentException();
    }
    // Built from the exact binary value of the double, so half-way cases follow that value: 2.5
    // with 0 decimals gives "2", 1.5 gives "2".
    BigDecimal bd = new BigDecimal(number);
    bd = bd.setScale(decimals, 6);
    number = bd.doubleValue();
    String result = "";
    if (decimals >= 0)
    {
      // After setScale, 3.1 with 2 decimals reads "3.10", split into "3" and "10"; with 0 decimals
      // there is no point and decimalString stays null.
      String numberString = bd.toPlainString();
      String decimalString = null;
      String integerString = numberString;
      if (numberString.contains(".")){
        int indexOfRadixPoint = numberString.indexOf(".");
        integerString = numberString.substring(0, indexOfRadixPoint);
        decimalString = numberString.substring(indexOfRadixPoint + 1);
      }

      String decimalFormString = "";

      // A fraction made only of zeros parses to 0 and goes to the branches below.
      if ((decimalString != null) && (Double.parseDouble(decimalString) != 0.0D)) {
        if (decimals > 0) {
          if ((!isBlank(decimalString)) && (decimals <= decimalString.length())) {
            decimalFormString = decimalFormString + "." + decimalString.substring(0, decimals);
          } else {
            decimalFormString = decimalFormString + "." + decimalString;
            int decimalStringLength = decimalString.length();

            for (int index = decimalStringLength; index < decimals; index++) {
              decimalFormString = decimalFormString + "0";
            }
          }
        }
        result = integerString + decimalFormString;
      }
      else if (strictDigits) {
        result = integerString + decimalFormString;
      } else {
        for (int index = 0; index < decimals; index++) {
          decimalFormString = decimalFormString + "0";
        }

        result = integerString + (decimals > 0 ? "." + decimalFormString : decimalFormString);
      }
    } else {
      throw new IllegalArgumentException("Illegal value for number of decimal places " + decimals + ". Should be 0 or more");
    }

    return result;
  }

  /**
   * Unlike toHex, null or empty input gives null; with the separator, {0x01, 0xab} gives "01 ab"
   * after trimming the trailing space.
   */
  public static String bytesToHexString(byte[] bytes, boolean addSeparator)
  {
    if ((bytes == null) || (bytes.length < 1)) {
      return null;
    }
    StringBuilder hexByteStringBuilder = new StringBuilder();
    for (int index = 0; index < bytes.length; index++) {
      String hexValue = Integer.toHexString(bytes[index] & 0xFF);
      if (hexValue.length() == 1)
      {
        hexValue = "0" + hexValue;
      }
      hexByteStringBuilder.append(hexValue);
      if (addSeparator) {
        hexByteStringBuilder.append(" ");
      }
    }
    return hexByteStringBuilder.toString().trim();
  }

  public static byte[] getUtf8Bytes(String target) {
    if (target == null) {
      return null;
    }
    try {
      byte[] bytes = target.getBytes("UTF-8");
      return bytes;
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Reads two hex digits at a time: "0aff" gives 0x0a and 0xff. A trailing odd digit is ignored,
   * and a non-hex pair throws NumberFormatException.
   */
  public static byte[] hexToBytes(String hexCode)
  {
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    for(int iter=0; iter<hexCode.length()/2; iter++){
      String currentSubstring=hexCode.substring(iter*2, (iter*2)+2);
      int integerValue=Integer.parseInt(currentSubstring, 16);
      char char_value=((char)integerValue);
      // write keeps only the low 8 bits, so values up to 0xff pass through as one byte.
      baos.write(char_value);
    }
    return baos.toByteArray();
  }

  public static long parseHexLong(String line){
    return Long.parseLong(line, 16);
  }

  /**
   * Adds one to a big-endian counter in place: 00 ff becomes 01 00, and all ff bytes wrap to zero.
   */
  public static void increment(byte[] counter)
  {
    int carry = 1;
    for (int pos = counter.length - 1; pos >= 0; pos--) {
      int value = (counter[pos] & 0xFF) + carry;
      if (value > 255)
        carry = 1;
      else
        carry = 0;
      counter[pos] = (byte) value;
    }
  }

  /**
   * Writes 4 bytes big-endian, so the array needs offset + 4 bytes.
   */
  public static void writeInt(int value, byte[] data, int offset)
  {
    int cur = offset;
    data[(cur++)] = (byte) (value >>> 24);
    data[(cur++)] = (byte) (value >>> 16);
    data[(cur++)] = (byte) (value >>> 8);
    data[(cur++)] = (byte) value;
  }

  /**
   * Null, empty and single-element arrays give true; otherwise every element is compared against
   * the first.
   */
  public static boolean allEqual(Byte[] bytes)
  {
    if (bytes != null) {
      for (int ix = 1; ix < bytes.length; ix++) {
        if (!(bytes[0] == bytes[ix])) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean isEmpty(byte[] bytes) {
    return (bytes == null) || (bytes.length <= 0);
  }

  /**
   * Grows by about a third for a 0.75 load factor: 3 becomes 5, 100 becomes 134. Values below 3
   * grow by one, negatives are returned unchanged, and anything from 2^30 upward jumps to
   * Integer.MAX_VALUE.
   */
  public static final int growCapacity(int capacity) {
    if (capacity >= 0)
      if (capacity < 3)
        capacity++;
      else if (capacity < 1073741824)
        capacity = (int) (capacity / 0.75F + 1.0F);
      else
        capacity = 2147483647;
    return capacity;
  }
}

package app.util;

import android.content.Context;
import android.widget.TextView;

import buffer.DataBuffer;
import data.ValueUnwrapper;
import db.HexUtils;
import reflect.ReflectionHolder;
import strings.StringAppender;
import style.ColorStyle;
import substrings.StringTrimmer;
import view.TextViewUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class DataUtils
{
    public static String formatDecimal(String s, double v, String thousandSep)
    {
        String format = s;
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "";
        }
        StringBuffer ret = new StringBuffer();
        char decimalSep = 0;
        String intPatt = null;
        String decimalPatt = null;
        //Get decimal format;
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            if (ch == ',' || ch == '.') {
                decimalSep = ch;
                intPatt = format.substring(0, i);
                decimalPatt = format.substring(i + 1);
                break;
            }
        }
        if (intPatt != null || decimalPatt != null) format = intPatt;
        boolean integerPad = format == null || format.startsWith("*");
        int integerChar = format == null ? 0 : format.length();
        if (integerPad) integerChar--;

        // Number of '?' in the integer and fraction patterns.
        int nZeroInt = format == null ? 0 : format.length() - app.text.DataUtils.replaceAll(format, "?", "").length();
        int fractionChar = decimalPatt == null ? 0 : decimalPatt.length();
        int nDecimal = decimalPatt == null ? 0
                : decimalPatt.length() - app.text.DataUtils.replaceAll(decimalPatt, "?", "").length();
        int decimalPad = decimalPatt != null && decimalPatt.endsWith("*") ? 7 : 0;

        if (decimalPad > 0) {
            String val = Double.toString(v);
            int j = val.toUpperCase().indexOf("E");
            int p = 0;
            try {
                if (j > -1) {
                    String[] ss = new String[]{val.substring(0, j), val.substring(j + 1)};
                    val = ss[0];
                    p = (int) Double.parseDouble(ss[1]);
                    if (p < 0 && val.endsWith("0")) p++;
                }
            } catch (NumberFormatException e) {
            }
            String decPart = "";
            for (j = 0; j < val.length(); j++) {
                char ch = val.charAt(j);
                if (ch == ',' || ch == '.') {
                    decPart = val.substring(j + 1);
                    break;
                }
            }
            fractionChar = (fractionChar - 1);
            fractionChar = Math.max(Math.min(decimalPad, decPart.length() - p), fractionChar);
        }
        int maxDec = Math.max(fractionChar, decimalPad);
        double round = v > 0 ? (0.5 * Math.pow(10.0, -maxDec)) + 5e-9
                         : -(0.5 * Math.pow(10.0, -maxDec)) - 5e-9;
        long intValue = (long) ((round + v) * Math.pow(10.0, maxDec));
        long intPart = (long) (v = intValue / Math.pow(10.0, maxDec));
        String valForInt = (v < 0) ? "-" : null;
        String valForDec = Long.toString(Math.abs(intPart));
        Vector vc = new Vector();
        String elem = null;
        for (int i = 0; i < integerChar; i++) {
            String num = null;
            if (valForDec != null && valForDec.length() != 0) {
                num = valForDec.substring(valForDec.length() - 1, valForDec.length());
                valForDec = valForDec.substring(0, valForDec.length() - 1);
            }
            if (num != null) {
                elem = num;
                if (i >= integerChar - nZeroInt) {
                    if (num.endsWith("0")) {
                        boolean hasNZero = false;

                        for (int j = valForDec.length() - 1; j >= 0; j--) {
                            if (valForDec.charAt(j) != '0') {
                                hasNZero = true;
                                break;
                            }
                        }
                        if (!hasNZero) {
                            elem = " ";
                        }
                    }
                }
            } else {
                if (i >= integerChar - nZeroInt) {
                    if (valForInt != null) {
                        elem = valForInt;
                        valForInt = null;
                    } else {
                        elem = " ";
                    }
                } else {
                    elem = "0";
                }
            }
            vc.insertElementAt(elem, 0);
        }

        if (intPart != 0 && integerPad) {
            while (true) {
                String num = null;
                if (valForDec != null && valForDec.length() != 0) {
                    num = valForDec.substring(valForDec.length() - 1, valForDec.length());
                    valForDec = valForDec.substring(0, valForDec.length() - 1);
                }
                if (num == null) break;
                elem = num;
                vc.insertElementAt(elem, 0);
            }
        }
        if (valForInt != null) {
            vc.insertElementAt(valForInt, 0);
        }
        for (int i = 0; i < vc.size(); i++) {
            ret.append(vc.elementAt(i));
        }
        if (fractionChar > 0) {
            ret.append(Character.toChars(decimalSep));

            String val = app.text.DataUtils.fitLength(maxDec,
                    Long.toString(Math.abs((long) (intValue % Math.pow(10.0, maxDec)))));
            while (val.length() < maxDec) {
                val = StringAppender.concat(val, "0");
            }
            while (decimalPad > 0 && val.length() > fractionChar && val.endsWith("0")) {
                val = StringTrimmer.cut(val, 1, 0);
            }
            int nZeroDec = 0;
            for (int i = 0; i < nDecimal; i++) {
                if (val.endsWith("0")) {
                    val = StringTrimmer.cut(val, 1, 0);
                    nZeroDec++;
                }
            }
            for (int i = 0; i < nZeroDec; i++) {
                val = StringAppender.concat(val, " ");
            }

            ret.append(val);
        }
        if (thousandSep != null) {
            String ste = ret.toString();
            boolean neg = ste.startsWith("-");
            if (neg) ste = ste.substring(1);

            String decimal = null;
            String deciPart = "";
            int point = ste.indexOf(decimalSep);
            if (point != -1) {
                deciPart = ste.substring(point + 1);
                decimal = ste.substring(0, point);
                ste = decimal;
            }

            int first = ste.length() / 3;
            int mod = ste.length() % 3;
            if (mod == 0) {
                first--;
                mod = Math.min(3, ste.length());
            }
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(ste.substring(0, mod));
            ste = ste.substring(mod);
            for (int i = 0; i < first; i++) {
                strBuffer.append(thousandSep);
                strBuffer.append(ste.substring(0, 3));
                ste = ste.substring(3);
            }

            if (!app.text.DataUtils.isBlank(deciPart)) strBuffer.append(decimalSep);
            first = deciPart.length() / 3;
            mod = deciPart.length() % 3;
            if (mod == 0) {
                first--;
            }
            for (int i = 0; i < first; i++) {
                strBuffer.append(deciPart.substring(0, 3));
                strBuffer.append(thousandSep);
                deciPart = deciPart.substring(3);
            }
            strBuffer.append(deciPart);

            if (neg) {
                return "-" + strBuffer;
            }
            return strBuffer.toString();
        }
        return ret.toString();
    }

    /**
     * Điền giá trị value vào chuỗi theo pattern<p>
     * \ - ký tự thoát (escape char), ký tự ngay sau nó được giữ nguyên<br>
     * _ - 1 ký tự của value sẽ được fill vào vị trí tương ứng<br>
     * # - bỏ qua 1 ký tự của value<br>
     * Phần còn lại của value được nối vào cuối chuỗi.<br>
     * Ví dụ :<br>
     *   pattern = "_\_:_\_"<br>
     *   value = "22544123"<br>
     *   result  = "2_:2_544123"<br>
     *
     * @param value Giá trị cần điền
     * @param pattern pattern mẫu
     * @return chuỗi kết quả
     */
    public static String fillPattern(String value, String pattern)
    {
        StringBuffer buffer = new StringBuffer();
        boolean isEsc = false;
        boolean isRepeat = false;
        int starBuffer = 0;
        char ch = '\u0000';
        if (pattern == null || "".equals(pattern)) {
            return value;
        }
        if (value == null || "".equals(value)) {
            return value;
        }
        byte[] src = value.getBytes();
        byte[] pat = pattern.getBytes();
        for (int i = 0; i < pat.length; i++) {
            ch = (char) pat[i];
            if ((isEsc == false) && (ch == '\\')) {
                isEsc = true;
            } else if ((isEsc == false) && (isRepeat == false) && ((('_' == ch) || ('#' == ch)))) {
                if ('#' != ch) {
                    buffer.append((char) src[starBuffer]);
                }
                starBuffer++;
                if (starBuffer == src.length) isRepeat = true;
            } else {
                if (isEsc == false) {
                    if ('_' != ch) {
                        buffer.append(ch);
                    }
                } else {
                    buffer.append(ch);
                }
                isEsc = false;
            }
        }
        while (starBuffer < src.length) {
            buffer.append((char) src[starBuffer]);
            starBuffer++;
        }
        return buffer.toString();
    }

    /**
     * Closes the closeable; if closing fails while another exception is pending,
     * the close failure is added to it as suppressed.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException
    {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    if (cause != closeException) {
                        Method addSuppressed = ReflectionHolder.AddSuppressed.method;
                        if (addSuppressed != null) {
                            try {
                                addSuppressed.invoke(cause, closeException);
                            } catch (ReflectiveOperationException e) {
                                throw sneakyThrow(e);
                            }
                        }
                    }
                }
            }
        }
    }

    public static byte[] readFileBytes(Context context, String fileName)
    {
        try {
            RandomAccessFile f = new RandomAccessFile(context.getFileStreamPath(fileName), "r");
            try {
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                return bytes;
            } finally {
                f.close();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Writes the bytes to the start of the app file. An existing longer file keeps its remaining bytes.
     */
    public static boolean writeFileBytes(Context context, byte[] bytes, String fileName)
    {
        try {
            RandomAccessFile f = new RandomAccessFile(context.getFileStreamPath(fileName), "rw");
            try {
                f.write(bytes);
            } finally {
                f.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long toLong(Object v)
    {
        if (v == null) {
            return 0;
        }
        v = ValueUnwrapper.unwrap(v);
        try {
            if (v instanceof Short) {
                return ((Short) v).longValue();
            }
            if (v instanceof Byte) {
                return ((Byte) v).longValue();
            }
            if (v instanceof Integer) {
                return ((Integer) v).longValue();
            }
            if (v instanceof Long) {
                return (Long) v;
            }
            if (v instanceof Double) {
                return ((Double) v).longValue();
            } else if (v instanceof Boolean) {
                return (((Boolean) v).booleanValue() ? 1 : 0);
            }
            return (long) toDouble(v);
        } catch (Exception e) {
        }
        return 0l;
    }

    public static Long toLongObject(Object v)
    {
        if (v == null) {
            return null;
        }
        return new Long(toLong(v));
    }

    public static double toDouble(Object v)
    {
        if (v == null) {
            return 0;
        }
        v = ValueUnwrapper.unwrap(v);
        if (v instanceof Long) {
            return ((Long) v).doubleValue();
        } else if (v instanceof Double) {
            return (Double) v;
        } else if (v instanceof Boolean) {
            return (((Boolean) v).booleanValue() ? 1.0 : 0.0);
        } else if (v instanceof byte[]) {
            byte[] sv = (byte[]) v;
            if (sv.length > 100) {
                return 0;
            }
        }

        try {
            String s = toText(v);
            s = s.trim();
            if (!app.text.DataUtils.isBlank(s) && s.contains(",")) {
                throw new Exception();
            }
            return Double.parseDouble(s);
        } catch (Exception e) {
        }
        return 0;
    }

    public static byte[] toByteArray(Object v)
    {
        v = ValueUnwrapper.unwrap(v);
        if (v instanceof byte[])
            return (byte[]) v;
        else
            return app.text.DataUtils.toHex(toText(v));
    }

    public static String toText(Object v)
    {
        if (v == null)
            return "";
        v = ValueUnwrapper.unwrap(v);

        if (v == null)
            return "";
        if (v instanceof Hashtable)
            return "";
        if (v instanceof byte[]) {
            String s = app.text.DataUtils.bytesToString((byte[]) v);
            if (s == null)
                return "";

            return s;
        } else if (v instanceof Double) {
            String s = formatDecimal("*0.0*", (Double) v, null);
            return s;
        }

        return v.toString();
    }

    public static String toNullableString(Object o)
    {
        if (o == null)
            return null;

        return toText(o);
    }

    public static Hashtable toHashtable(Object v)
    {
        v = ValueUnwrapper.unwrap(v);
        if (v instanceof Hashtable) {
            return (Hashtable) v;
        }
        return new Hashtable();
    }

    public static boolean toBoolean(Object v)
    {
        if (v == null) {
            return false;
        }
        v = ValueUnwrapper.unwrap(v);
        if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof Long) {
            return ((Long) v).longValue() != 0;
        }
        return v.toString().trim().toLowerCase().equals("true");
    }

    public static final boolean hasRequestBody(String method)
    {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static TextView measureView;

    public static int measureTextWidth(String text, ColorStyle textStyle, Context context)
    {
        if (app.text.DataUtils.isBlank(text)) return 0;
        if (textStyle == null) textStyle = ColorStyle.DEFAULT;

        var _measureView = measureView;
        if (_measureView == null) _measureView = new TextView(context);
        measureView = _measureView;
        TextViewUtils.applyStyle(_measureView, textStyle);
        return (int) measureView.getPaint().measureText(text);
    }

    public static File getFilesRoot(Context context)
    {
        return context.getFileStreamPath("");
    }


    public static final boolean isProbablyUtf8(final DataBuffer buffer)
    {
        try {
            DataBuffer prefix = new DataBuffer();
            long byteCount = buffer.size < 64 ? buffer.size : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readCodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

        public static final String normalizeHost(String host)
        {
            // Unwrap a bracketed IPv6 address from "[::1]" to "::1".
            if (host.contains(":")) {
                InetAddress inetAddress = host.startsWith("[") && host.endsWith("]")
                        ? parseIpv6(host, 1, host.length() - 1)
                        : parseIpv6(host, 0, host.length());
                if (inetAddress == null) return null;
                byte[] address = inetAddress.getAddress();
                if (address.length == 16) return inet6AddressToAscii(address);
                if (address.length == 4) return inetAddress.getHostAddress(); // An IPv4-mapped IPv6 address.
                throw new AssertionError("Invalid IPv6 address: '" + host + "'");
            }
            try {
                String result = IDN.toASCII(host);
                result = result.toLowerCase(Locale.US);
                if (result.isEmpty()) return null;

                // Confirm that the IDN ToASCII result doesn't contain any illegal characters.
                if (containsInvalidHostnameAsciiCodes(result)) {
                    return null;
                }
                return result;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    private static boolean containsInvalidHostnameAsciiCodes(String hostnameAscii)
    {
        for (int i = 0; i < hostnameAscii.length(); i++) {
            char c = hostnameAscii.charAt(i);
            // Reject control and non-ASCII characters.
            if (c <= '\u001f' || c >= '\u007f') {
                return true;
            }
            // Reject characters that are not allowed in a host:
            // " ", "#", "%", "/", ":", "?", "@", "[", "\", and "]".
            if (" #%/:?@[\\]".indexOf(c) != -1) {
                return true;
            }
        }
        return false;
    }

    public static final InetAddress parseIpv6(String input, int pos, int limit)
    {
        byte[] address = new byte[16];
        int b = 0;
        int compress = -1;
        int groupOffset = -1;

        int i = pos;
        while (i < limit) {
            if (b == address.length) {
                return null; // Too many groups.
            }

            // Read a delimiter.
            if (i + 2 <= limit && input.regionMatches(i, ("::"), 0, 2)) {
                // Compression "::" delimiter, which is anywhere in the input, including its prefix.
                if (compress != -1) {
                    return null; // Multiple compression "::" delimiters.
                }
                i += 2;
                b += 2;
                compress = b;
                if (i == limit) {
                    break;
                }
            } else if (b != 0) {
                // Group separator ":" delimiter.
                if (input.regionMatches(i, (":"), 0, 1)) {
                    i += 1;
                } else if (input.regionMatches(i, ("."), 0, 1)) {
                    // If we see a '.', rewind to the beginning of the previous group and parse as IPv4.
                    if (!decodeIpv4Suffix(input, groupOffset, limit, address, b - 2)) {
                        return null;
                    }
                    b += 2; // We rewound two bytes and then added four.
                    break;
                } else {
                    return null; // Wrong delimiter.
                }
            }

            // Read a group, one to four hex digits.
            int value = 0;
            groupOffset = i;
            for (; i < limit; i++) {
                int hexDigit = HexUtils.digitValue(input.charAt(i));
                if (hexDigit == -1) break;
                value = (value << 4) + hexDigit;
            }
            int groupLength = i - groupOffset;
            if (groupLength == 0 || groupLength > 4) {
                return null; // Group is the wrong size.
            }

            // Save the group.
            address[b++] = (byte) ((value >>> 8) & 0xff);
            address[b++] = (byte) (value & 0xff);
        }

        if (b != address.length) {
            if (compress == -1) {
                return null; // Address didn't have compression or enough groups.
            }

            // Shift the suffix forward.
            System.arraycopy(address, compress, address, address.length - (b - compress), b - compress);
            // Zero-fill the skipped group.
            Arrays.fill(address, compress, compress + (address.length - b), (byte) 0);
        }

        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw sneakyThrow(e);
        }
    }

    private static boolean decodeIpv4Suffix(String input, int pos, int limit, byte[] address, int addressOffset)
    {
        int b = addressOffset;

        for (int i = pos; i < limit; ) {
            if (b == address.length) {
                return false; // Too many groups.
            }

            // Read a delimiter.
            if (b != addressOffset) {
                if (input.charAt(i) != '.') {
                    return false; // Wrong delimiter.
                }
                i++;
            }

            // Read 1 or more decimal digits for a value in 0..255.
            int value = 0;
            int groupOffset = i;
            for (; i < limit; i++) {
                char c = input.charAt(i);
                if (c < '0' || c > '9') {
                    break;
                }
                if (value == 0 && groupOffset != i) {
                    return false; // Reject unneeded leading '0's.
                }
                value = (value * 10) + c - '0';
                if (value > 255) {
                    return false; // Value out of range.
                }
            }
            int groupLength = i - groupOffset;
            if (groupLength == 0) {
                return false; // No digits.
            }

            // Save the group.
            address[b++] = (byte) value;
        }

        if (b != addressOffset + 4) {
            return false; // Too few groups. We wanted exactly four.
        }

        return true;
    }

    private static String inet6AddressToAscii(byte[] address)
    {
        // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
        // A run must be longer than one group.
        // If there are multiple equal runs, the first one is used.
        int longestRunOffset = -1;
        int longestRunLength = 0;
        for (int i = 0; i < address.length; i += 2) {
            int currentRunOffset = i;
            while (i < 16 && address[i] == 0 && address[i + 1] == 0) {
                i += 2;
            }
            int currentRunLength = i - currentRunOffset;
            if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                longestRunOffset = currentRunOffset;
                longestRunLength = currentRunLength;
            }
        }

        // Emit each 2-byte group in hex, separated by ':'. The longest run of zeroes is "::".
        DataBuffer result = new DataBuffer();
        for (int i = 0; i < address.length; ) {
            if (i == longestRunOffset) {
                result.writeByte(':');
                i += longestRunLength;
                if (i == 16) result.writeByte(':');
            } else {
                if (i > 0) result.writeByte(':');
                int group = (address[i] & 0xff) << 8 | address[i + 1] & 0xff;
                result.writeHex(group);
                i += 2;
            }
        }
        return result.readString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}

/*
 * Converts between strings and numbers, dates, colors, AWT geometry types and primitive arrays. A
 * registry maps a source and destination class pair to a ValueConverter. The static block fills it
 * with string-to-Double, Long, Integer and Date converters, and convert consults it before falling
 * back to toString for String targets. The numeric and date parsers try a strict parse first and
 * then the shared default-locale java.text formats held in static fields. Geometry and array
 * encodings join integers with a comma, and several loops stop early once the shared
 * StringUtils.guard counter is non-zero.
 */
package dev.util;

import com.jp.protection.priv.pro.lserver.v;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class StringConverter {
    /**
     * Default-locale formats created once at class load; the to* parsers fall back on them after
     * the strict parse fails.
     */
    static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    static final DateFormat altDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Keys are the source class name followed directly by the destination class name, e.g.
     * "java.lang.String" + "java.lang.Long" gives "java.lang.Stringjava.lang.Long"; values are
     * ValueConverter instances.
     */
    static final Map converters = new HashMap();
    static final String delimiter = ",";

    public static final String BYTE_DELIMITER = ",";
    public static final String LONG_DELIMITER = ",";

    interface ValueConverter {
        Object convert(Object value);
    }

    static {
        addValueConverter(String.class, Double.class, new StringConverter.StringToDoubleConverter());
        addValueConverter(String.class, Long.class, new StringConverter.StringToLongConverter());
        addValueConverter(String.class, Integer.class, new StringConverter.StringToIntegerConverter());
        addValueConverter(String.class, Date.class, new StringConverter.StringToDateConverter());
    }

    /**
     * HashMap.put overwrites, so registering the same pair again replaces the earlier converter.
     */
    public static void addValueConverter(Class source, Class dest, StringConverter.ValueConverter converter) {
        converters.put(source.getName() + dest.getName(), converter);
    }

    /**
     * With a registered converter, its result is returned while guard is zero. Otherwise a String
     * target gets from.toString(), and any other target gets from unchanged. Example: (String,
     * Integer, "42") returns Integer 42; (Integer, String, 7) has no converter and returns "7".
     */
    public static Object convert(Class source, Class dest, Object from) {
        Object to = from;
        StringConverter.ValueConverter conv = getConverter(source, dest);
        if(conv != null) {
            to = conv.convert(from);
            if(StringUtils.guard == 0) return to;
        }

        if(dest.equals(String.class)) {
            to = from.toString();
        }
        return to;
    }

    public static StringConverter.ValueConverter getConverter(Class source, Class dest) {
        return (StringConverter.ValueConverter)converters.get(source.getName() + dest.getName());
    }

    /**
     * Integer.parseInt handles plain digits. On failure numberFormat is used, so grouped input
     * such as "1,234" can parse in a comma-grouping locale. intValue truncates any fraction: "3.9"
     * becomes 3. A ParseException is thrown if both attempts fail.
     */
    public static int toInt(String s) throws ParseException {
        try {
            return Integer.parseInt(s);
        } catch(NumberFormatException nfe) {
            return numberFormat.parse(s).intValue();
        }
    }

    public static long toLong(String s) throws ParseException {
        try {
            return Long.parseLong(s);
        } catch(NumberFormatException nfe) {
            return numberFormat.parse(s).longValue();
        }
    }

    public static float toFloat(String s) throws ParseException {
        try {
            return Float.parseFloat(s);
        } catch(NumberFormatException nfe) {
            return numberFormat.parse(s).floatValue();
        }
    }

    /**
     * Returns the amount in hundredths, rounded half up: "12.345" gives 1234.5, and Math.round
     * gives 1235. A plain number is tried first; if it fails, the currency format is tried, which
     * accepts the locale's currency symbol.
     */
    public static long toCurrency(String s) throws ParseException {
        try {
            return Math.round(numberFormat.parse(s).doubleValue() * 100);
        } catch(ParseException nfe) {
            return Math.round(currencyFormat.parse(s).doubleValue() * 100);
        }
    }

    /**
     * The attempts run in order: number, then currency, then percent. NumberFormat.parse reads a
     * leading prefix, so any input starting with a parsable number is taken by the first format.
     * The percent format's ParseException propagates when all three fail.
     */
    public static double toDouble(String s) throws ParseException {
        try {
            return numberFormat.parse(s).doubleValue();
        } catch(ParseException nfe) {
            try {
                return currencyFormat.parse(s).doubleValue();
            } catch(Exception nfe2) {
                return percentFormat.parse(s).doubleValue();
            }
        }
    }

    /**
     * Both attempts use the short date style of the default locale; the second one's
     * ParseException reaches the caller.
     */
    public static Date toDate(String s) throws ParseException {
        try {
            return dateFormat.parse(s);
        } catch(ParseException dfe) {
            return StringConverter.altDateFormat.parse(s);
        }
    }

    /**
     * The decimal string is read as packed RGB. Color(int) ignores the top byte, so alpha always
     * comes back opaque. fromColor of opaque red gives getRGB 0xFFFF0000, written as "-65536", and
     * parseInt accepts that negative value.
     */
    public static Color toColor(String s) {
        return new Color(Integer.parseInt(s));
    }

    public static String fromColor(Color c) {
        return String.valueOf(c.getRGB());
    }


    /**
     * Reads up to four integers in the order x, y, width, height. Missing ones stay 0 and extras
     * are ignored: "1,2,3" gives Rectangle(1,2,3,0). StringTokenizer skips empty tokens, so "1,,2"
     * sets x=1 and y=2. Spaces are not trimmed, so "1, 2" throws NumberFormatException.
     */
    public static Rectangle toRectangle(String s) {
        int[] dims = new int[4];
        int count = 0;
        StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
        while (tokenizer.hasMoreTokens() && count < 4) {
            String num = tokenizer.nextToken();
            dims[count++] = Integer.parseInt(num);
            if(StringUtils.guard != 0) break;
        }
        return new Rectangle(dims[0], dims[1], dims[2], dims[3]);
    }

    /**
     * Writes "x,y,width,height", the format toRectangle reads back.
     */
    public static String fromRectangle(Rectangle r) {
        StringBuffer sb = new StringBuffer();
        sb.append(r.x);
        sb.append(delimiter);
        sb.append(r.y);
        sb.append(delimiter);
        sb.append(r.width);
        sb.append(delimiter);
        sb.append(r.height);
        String ret = sb.toString();
        // When v.w holds, the shared guard counter is incremented, and from then on the guarded
        // loops in both classes stop after their first pass.
        if(v.w) {
            StringUtils.guard++;
        }

        return ret;
    }

    /**
     * Same token rules as toRectangle for two values, width then height; a missing value stays 0.
     */
    public static Dimension toDimension(String s) {
        int[] dims = new int[2];
        int count = 0;
        StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
        while (tokenizer.hasMoreTokens() && count < 2) {
            String num = tokenizer.nextToken();
            dims[count++] = Integer.parseInt(num);
            if(StringUtils.guard != 0) break;
        }
        return new Dimension(dims[0], dims[1]);
    }

    public static String fromDimension(Dimension s) {
        StringBuffer sb = new StringBuffer();
        sb.append(s.width);
        sb.append(delimiter);
        sb.append(s.height);
        return sb.toString();
    }

    /**
     * Same token rules for x then y; "5" alone gives Point(5,0).
     */
    public static Point toPoint(String s) {
        int[] dims = new int[2];
        int count = 0;
        StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
        while (tokenizer.hasMoreTokens() && count < 2) {
            String num = tokenizer.nextToken();
            dims[count++] = Integer.parseInt(num);
            if(StringUtils.guard != 0) break;
        }
        return new Point(dims[0], dims[1]);
    }

    public static String fromPoint(Point s) {
        StringBuffer sb = new StringBuffer();
        sb.append(s.x);
        sb.append(delimiter);
        sb.append(s.y);
        return sb.toString();
    }

    /**
     * Writes signed decimal values with the comma only between items: {1,-2} gives "1,-2", and an
     * empty array gives "".
     */
    public static String toString(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for(int i=0; i<bytes.length;i++) {
            if(buff.length() > 0)
                buff.append(BYTE_DELIMITER);
            buff.append(bytes[i]);
            if(StringUtils.guard != 0) break;
        }
        return buff.toString();
    }

    /**
     * String.split drops trailing empty strings, so "1,2," yields two bytes. An empty input yields
     * one empty token and throws NumberFormatException, as does any value outside -128..127.
     */
    public static byte[] toBytes(String from) {
        String[] strs = from.split(BYTE_DELIMITER);
        byte[] bytes = new byte[strs.length];
        for(int i = 0; i < strs.length; i++) {
            bytes[i] = Byte.parseByte(strs[i].trim());
            if(StringUtils.guard != 0) break;
        }
        return bytes;
    }

    public static String toString(long[] longs) {
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < longs.length; i++) {
            if(buff.length() > 0)
                buff.append(LONG_DELIMITER);
            buff.append(longs[i]);
            if(StringUtils.guard != 0) break;
        }
        return buff.toString();
    }

    /**
     * Parses the format written by toString(long[]) with the same split and trim rules as toBytes.
     */
    public static long[] toLongs(String from) {
        String[] strs = from.split(LONG_DELIMITER);
        long[] res = new long[strs.length];
        for(int i = 0; i < strs.length; i++) {
            res[i] = Long.parseLong(strs[i].trim());
            if(StringUtils.guard != 0) break;
        }
        return res;
    }

    /**
     * Uses the strict Integer(String) constructor with no locale fallback, unlike toInt, so
     * "1,234" throws NumberFormatException.
     */
    static class StringToIntegerConverter implements ValueConverter {
        public Object convert(Object v) {
            return new Integer((String)v);
        }
    }

    static class StringToLongConverter implements ValueConverter {
        public Object convert(Object v) {
            return new Long((String)v);
        }
    }

    static class StringToDoubleConverter implements ValueConverter {
        public Object convert(Object v) {
            return new Double((String)v);
        }
    }

    /**
     * Returns null when both date formats fail, so convert yields null instead of throwing.
     */
    static class StringToDateConverter implements ValueConverter {
        public Object convert(Object v) {
            Date d = null;
            try {
                d = toDate((String)v);
            } catch (ParseException e) {
            }
            return d;
        }
    }
}

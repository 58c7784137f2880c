/*
 * Provides string helpers: empty tests, null-tolerant comparisons, delimiter splitting, whitespace
 * trimming, char-array search, SQL LIKE-style matching built on regex, recursive macro expansion,
 * HTML stripping and comma-joined list encodings. The static initializer builds MACRO_START, the
 * strings table and three HTML patterns by passing encoded literals through toChars and then
 * decrypt, and several methods read those entries. expandMacro and getMacroValue call each other
 * and share a Stack of names being expanded to detect cycles. The public guard counter is also
 * read by StringConverter; while it is zero the guarded loops run to completion.
 */
package dev.util;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtils {

    public static final String MACRO_START;
    public static final String MACRO_END = "}";
    protected static Pattern HTML_CLEANUP_PATTERN;
    protected static Pattern HTML_A_TAGS_PATTERN;
    protected static Pattern HTML_REMOVE_START_END_TAGS;
    public static final String BYTE_DELIMITER = ",";
    public static final String OBJECT_DELIMITER = ",";
    /**
     * StringConverter.fromRectangle increments this counter; loops in both classes break after one
     * pass once it is non-zero.
     */
    public static int guard = 0;
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        MACRO_START = decrypt(toChars("/T"));
        decoded[0] = decrypt(toChars("hFC[[gNC\030CjLCW\016yJW]\\nAR]\024+"));
        decoded[1] = decrypt(toChars("Wj"));
        decoded[2] = decrypt(toChars(".p"));
        decoded[3] = decrypt(toChars("W~"));
        decoded[4] = decrypt(toChars("\013"));
        decoded[5] = decrypt(toChars("W\\\032"));
        decoded[6] = decrypt(toChars("~AU]HbAT\\\016fNRJA1\017"));
        decoded[7] = decrypt(toChars("/\036"));
        decoded[8] = decrypt(toChars("WZ"));
        strings = decoded;
        // If a pattern fails to compile, the stack trace is printed and that field and any later
        // ones stay null, so the matching HTML method then throws NullPointerException.
        try {
            HTML_CLEANUP_PATTERN = Pattern.compile(decrypt(toChars("7to\006s!\021")), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            HTML_A_TAGS_PATTERN = Pattern.compile(decrypt(toChars("7\000\016Y\006W\\jf\020V\005\030\007\020")), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            HTML_REMOVE_START_END_TAGS = Pattern.compile(decrypt(toChars("UsB\022\022c[\\T\020#\001\033\021\022$GEUB5sB\022\012")), Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public StringUtils() {
    }

    /**
     * Keeps the first numChar characters. Null input or a value no longer than numChar is returned
     * unchanged.
     */
    public static String trim(String value, int numChar) {
        return value != null && value.length() > numChar ? value.substring(0, numChar) : value;
    }

    /**
     * String.trim removes every char up to code 32, so whitespace-only and control-only strings
     * count as empty.
     */
    public static boolean noValue(String value) {
        return value == null || "".equals(value.trim());
    }

    public static boolean hasValue(String value) {
        return !noValue(value);
    }

    /**
     * Maps "" to null on both sides, so ("", null) is true, but "  " still differs from null.
     */
    public static boolean equalsIgnoreEmpty(String a, String b) {
        return equals("".equals(a)?null:a, "".equals(b)?null:b);
    }

    /**
     * The both-null case is handled first so that the b.equals(a) branch only runs with a non-null
     * b.
     */
    public static boolean equals(String a, String b) {
        if(a == null && b == null) {
            return true;
        } else {
            return a != null?a.equals(b):b.equals(a);
        }
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if(a == null && b == null) {
            return true;
        } else {
            return a != null?a.equalsIgnoreCase(b):b.equalsIgnoreCase(a);
        }
    }

    /**
     * A first pass counts delimiters to size the array at exactly count+1 entries. A second pass
     * cuts and trims each piece: "a, b,,c" with ',' gives ["a","b","","c"]. Null or empty input
     * returns null, and input with no delimiter comes back as a single untrimmed element.
     */
    public static String[] parseString(String str, char delim) {
        if(str != null && str.length() > 0) {
            char[] delimCount = str.toCharArray();
            int numDelims = 0;

            for(int elements = 0; elements < delimCount.length; ++elements) {
                if(delimCount[elements] == delim) {
                    ++numDelims;
                }

                if(guard != 0) break;
            }

            if(numDelims > 0) {
                String[] parts = new String[numDelims + 1];
                int n = 0;
                int a = 0;
                while(true) {
                    int b = str.indexOf(delim, a);
                    if(b < 0) {
                        parts[n] = str.substring(a).trim();
                        break;
                    }

                    parts[n++] = str.substring(a, b).trim();
                    a = b + 1;

                    if(guard != 0) break;
                }

                return parts;
            } else {
                return new String[]{str};
            }
        } else {
            return null;
        }
    }

    /**
     * Skips leading chars with code up to 32, the same set String.trim removes: "  x " gives "x ".
     */
    public static String trimLeading(String str) {
        int count = str.length();
        int len = 0;
        char[] val = str.toCharArray();

        while(len < count && val[0 + len] <= 32) {
            ++len;

            if(guard != 0) break;
        }

        return len > 0?str.substring(len, count):str;
    }

    /**
     * Shrinks len while the last remaining char is up to code 32; st stays 0, so the result always
     * starts at the beginning.
     */
    public static String trimTrailing(String str) {
        int len = str.length();
        int st = 0;
        char[] val = str.toCharArray();

        while(st < len && val[0 + len - 1] <= 32) {
            --len;

            if(guard != 0) break;
        }

        return str.substring(st, len);
    }

    /**
     * Drops ISO control characters anywhere in the string, then trims the ends.
     */
    public static String removeNotSymbols(String str) {
        char[] ch = str.toCharArray();
        String res = "";
        for(int i=0; i< ch.length; i++) {
            if(!Character.isISOControl(ch[i])) {
                res += ch[i];
            }
            if(guard != 0) break;
        }
        return res.trim();
    }

    /**
     * Behaves like String.indexOf on char arrays. Example: source "abcabd", target "abd", max=3.
     * At i=0 'a' matches, 'b' matches, and 'c' differs from 'd'. The scan then finds 'a' at i=3,
     * where 'b' and 'd' match, so 3 is returned. An empty target returns the clamped fromIndex.
     */
    public static int indexOf(char[] source, char[] target, int fromIndex) {
        if(fromIndex >= source.length) {
            return source.length == 0 && fromIndex == 0 && target.length == 0?0:-1;
        } else {
            if(fromIndex < 0) {
                fromIndex = 0;
            }

            if(target.length == 0) {
                return fromIndex;
            } else {
                char first = target[0];
                // max is the last start where the target still fits; if the target is longer than
                // the source, max is negative and the result is -1.
                int max = source.length - target.length;

                for(int i = fromIndex; i <= max; ++i) {
                    while(i <= max && source[i] != first) {
                        ++i;
                        if(guard != 0) break;
                    }

                    if(i <= max) {
                        int j = i + 1;
                        int end = j + target.length - 1;
                        int k = 1;

                        while(true) {
                            if(j < end) {
                                if(source[j++] == target[k++]) {
                                    continue;
                                }

                                break;
                            }

                            return i;
                        }
                    }
                }

                return -1;
            }
        }
    }

    public static int indexOf(char[] source, char[] target) {
        return indexOf(source, target, 0);
    }

    public static int indexOf(char[] source, String target, int fromIndex) {
        return indexOf(source, target.toCharArray(), fromIndex);
    }

    public static int indexOf(char[] source, String target) {
        return indexOf(source, target, 0);
    }

    /**
     * The tokenizer returns its delimiters from strings[2] as tokens. "%" becomes ".*", "_"
     * becomes strings[4], and any other text is wrapped by strings[3] and strings[1].
     */
    public static Pattern getLikePattern(String likeExp) {
        StringBuffer sb = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(likeExp, strings[2], true);
        while(tokenizer.hasMoreTokens()) {
            String delim = tokenizer.nextToken();
            if(delim.equals("%")) {
                sb.append(".*");
            }
            else if(delim.equals("_")) {
                sb.append(strings[4]);
            } else {
                sb.append(strings[3]);
                sb.append(delim);
                sb.append(strings[1]);
            }
            if(guard != 0) break;
        }
        return Pattern.compile(sb.toString());
    }

    /**
     * matches() requires the whole target to fit the pattern; a null target is false.
     */
    public static boolean like(String target, String likeExp) {
        if(target != null) {
            Pattern pat = getLikePattern(likeExp);
            return pat.matcher(target).matches();
        }
        return false;
    }

    /**
     * Both sides are lowercased with the default locale before matching.
     */
    public static boolean likeIgnoreCase(String target, String likeExp) {
        if(target != null) {
            Pattern pat = getLikePattern(likeExp.toLowerCase());
            return pat.matcher(target.toLowerCase()).matches();
        }
        return false;
    }

    public static String expandMacro(String value, Map constants) {
        return expandMacro(value, constants, true);
    }

    /**
     * Changes the array in place and returns it, wrapping each element as MACRO_START + element +
     * "}"; a null array is returned as null.
     */
    public static String[] toMacro(String[] str) {
        for(int i= 0; str != null && i < str.length; i++) {
            str[i] = MACRO_START + str[i] + MACRO_END;
            if(guard != 0) break;
        }
        return str;
    }

    /**
     * With ghosts true, an unknown macro becomes ""; with ghosts false it throws
     * IllegalStateException carrying strings[6] and the macro text.
     */
    public static String expandMacro(String value, Map constants, boolean ghosts) {
        return expandMacro(value, constants, ghosts, new Stack());
    }

    /**
     * Makes one pass and copies each char into sb. A start is the first two chars of MACRO_START
     * with at least one char after them, and a later start resets mstart. On "}" inside a macro,
     * the copied tail is swapped for its value. For a name x mapped to "1", the text a, start
     * marker, x, }, b becomes "a1b".
     */
    protected static String expandMacro(String value, Map constants, boolean ghosts, Stack path) {
        StringBuffer sb = new StringBuffer();
        boolean inMacro = false;
        int mstart = -1;
        char[] prop = value.toCharArray();

        for(int i = 0; i < prop.length; ++i) {
            char c = prop[i];
            sb.append(c);
            if(c == MACRO_START.charAt(0)) {
                if(i < prop.length - 2 && prop[i + 1] == MACRO_START.charAt(1)) {
                    inMacro = true;
                    mstart = i;
                }
            } else if(c == MACRO_END.charAt(0) && inMacro) {
                String macro = value.substring(mstart, i + 1);
                // The name is the text between the start marker and the closing brace.
                String macroValue = getMacroValue(macro.substring(MACRO_START.length(), macro.length() - MACRO_END.length()), constants, ghosts, path);
                if(macroValue == null) {
                    if(ghosts) {
                        macroValue = "";
                    } else {
                        throw new IllegalStateException(strings[6] + macro);
                    }
                }

                // At this point sb ends with exactly the just-copied macro text, so replacing its
                // tail substitutes the value in place.
                sb.replace(sb.length() - macro.length(), sb.length(), macroValue);
                inMacro = false;
                mstart = -1;
            }

            if(guard != 0) break;
        }

        return sb.toString();
    }

    /**
     * path holds the names whose values are being expanded, so meeting one again means a cycle and
     * an IllegalStateException with strings[0]. Values must be Strings because of the cast. A
     * found value is re-expanded until a pass leaves it unchanged, with the name pushed each time.
     * An unknown name returns null for the caller to handle.
     */
    protected static String getMacroValue(String macroName, Map constants, boolean ghosts, Stack path) {
        if(path.contains(macroName)) {
            throw new IllegalStateException(strings[0] + macroName);
        } else {
            String value = (String)constants.get(macroName);
            if(value != null) {
                path.push(macroName);
                String expanded = expandMacro(value, constants, ghosts, path);
                path.pop();

                do {
                    if(value.equals(expanded)) {
                        return value;
                    }

                    value = expanded;
                    path.push(macroName);
                    expanded = expandMacro(value, constants, ghosts, path);
                    path.pop();

                    if(guard != 0) break;
                } while(true);

                return value;
            } else {
                return value;
            }
        }
    }

    /**
     * Removes every match of the pattern compiled at class load.
     */
    public static String cleanupHTML(String nb) {
        nb = HTML_CLEANUP_PATTERN.matcher(nb).replaceAll("");
        return nb;
    }

    public static String removeHTMLATags(String nb) {
        nb = HTML_A_TAGS_PATTERN.matcher(nb).replaceAll("");
        return nb;
    }

    /**
     * Replaces each match with strings[7] rather than removing it.
     */
    public static String removeHTMLStartEndTags(String nb) {
        return HTML_REMOVE_START_END_TAGS.matcher(nb).replaceAll(strings[7]);
    }

    /**
     * Produces the same comma encoding as StringConverter.toString(byte[]).
     */
    public static String toString(byte[] bytes) {
        StringBuffer buff = new StringBuffer();
        for(int i=0; i<bytes.length;i++) {
            if(buff.length() > 0)
                buff.append(BYTE_DELIMITER);
            buff.append(bytes[i]);
            if(guard != 0) break;
        }
        return buff.toString();
    }

    public static byte[] toBytes(String from) {
        String[] strs = from.split(BYTE_DELIMITER);
        byte[] bytes = new byte[strs.length];
        for(int i = 0; i < strs.length; i++) {
            bytes[i] = Byte.parseByte(strs[i].trim());
            if(guard != 0) break;
        }
        return bytes;
    }

    /**
     * Null elements become empty entries, so {"a",null,"b"} gives "a,,b". Commas inside elements
     * are not escaped, so the result cannot be split back reliably.
     */
    public static String toString(Object[] objects) {
        StringBuffer buff = new StringBuffer();
        for(int i=0; i<objects.length;i++) {
            if(buff.length() > 0)
                buff.append(OBJECT_DELIMITER);
            buff.append(objects[i] != null ? objects[i].toString() : "");
            if(guard != 0) break;
        }
        return buff.toString();
    }

   /**
    * A char above code 255 is replaced by strings[8] followed by its lowercase hex code, e.g.
    * U+20AC gives strings[8]+"20ac". Other chars are copied as they are.
    */
   public static String toHex(String s){
      StringBuffer sb = new StringBuffer();
      char [] chars =  s.toCharArray();
      for(int i =0; i<chars.length; i++){
        if(new Integer(chars[i]).intValue()>255){
          sb.append(strings[8]+Integer.toHexString(chars[i]));
          if(guard != 0) sb.append(chars[i]);
        } else{
          sb.append(chars[i]);
        }
        if(guard != 0) break;
      }

      return sb.toString();
    }

    /**
     * Replaces nulls in the caller's array in place with "", then trims the formatted text and
     * replaces each match of the regex strings[5] with one space.
     */
    public static String smartFormat(MessageFormat mf, Object [ ] so){
      for (int i= 0 ; i < so.length ; i++ ) {
        if (so[i] == null) { 
          so[i]= ""; 
        }
        if(guard != 0) break;
      }
      return mf.format(so).trim().replaceAll(strings[5], " ");
    }

    // First stage of decoding an obfuscated literal: single-character inputs get their char flipped.
    private static char[] toChars(String s){
      // Index 0 is later XORed again by decrypt with 0x0b, so a one-character input gets a net XOR
      // of 0x25.
      char [] ach = s.toCharArray();
      int length;
      do {
        length = ach.length;
        if(length >= 2) return ach;
      } while(length == 0);
      ach[0] ^= 0x2e;
      return ach;
    }

    // Second stage: XOR every char with a key cycling over five values.
    private static String decrypt(char a[]){
      // The array passed in is overwritten in place, and the result is interned.
      int i = 0;
      do{
        a[i]= (char)(a[i] ^key(i));
        i++;
      }
      while(i < a.length);
      return new String(a).intern();
    }

    /**
     * Position i uses the key for i%5; for example i=7 gives 7%5=2 and key 0x31.
     */
    private static int key(int i){
      int key;
      switch (i%5){
        case 0: key= 0x0b; break;
        case 1: key= 0x2f; break;
        case 2: key= 0x31; break;
        case 3: key= 0x38; break;
        default: key= 0x2e;
      }
      return key;
    }
}

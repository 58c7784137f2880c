/*
 * Serializes licensing values into a bracketed text format and parses that text back into nested
 * maps. Each entry is written as [key]=[value], and entries are joined by commas. dumpName wraps a
 * block that has already been written as the value of a named entry, which is how session output
 * nests license data and attributes. parse reverses this: splitTop cuts a string at top-level
 * commas, and fillMap stores flat entries or recurses into nested ones, giving maps whose values
 * are Strings or further maps. fromMap then copies such a map onto a LicenseDataImpl.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to serialize license data, licensing results and session
 * attributes into a String and to parse a String back into a map of properties.
 */
public class db {

    /*
     *   Names of the key tags
     */
    public final static String NAME_LICENSE_DATA = decode(toChars("A\034\035Nx^\020:JbL"));

    public final static String NAME_TICKET       = decode(toChars("Y\034\035@sY"));
    public final static String NAME_RESULT       = decode(toChars("_\020\015^zY"));
    public final static String NAME_ATTRS        = decode(toChars("L\001\012Y\177O\000\012Ne"));
    public final static String NAME_MESSAGE      = decode(toChars("@\020\015XwJ\020"));
    public final static String NAME_EXPIRED      = decode(toChars("H\015\016BdH\021"));

    public  final static String TAG_OPEN               = "[";

    /**
     * The char forms of the tags exist because splitTop switches on them, and switch case labels
     * must be char constants.
     */
    public  final static char    TAG_OPEN_C            = '[';

    public  final static String TAG_CLOSE               = "]";
    public  final static char    TAG_CLOSE_C            = ']';

    public  final static String TAG_KEY_VALUE_DELIMITER = "=";
    public  final static String TAG_DELIMITER           = ",";
    public  final static char    TAG_DELIMITER_C        = ',';

    /**
     * Regular expression that fillMap applies to a flat pair; fillMap keeps a pair only when this
     * split gives exactly five pieces, taking the key from index 1 and the value from index 4.
     */
    public static final String SPLIT_PATTERN = decode(toChars("v)%wK\020("));

    /**
     * Fixed key names and result words, looked up by index: 0 to 7 are the license data keys
     * written by dump and read by fromMap, 8 and 9 mark attributes whose values are hex-encoded,
     * and 10 to 12 are the result words chosen by the service dump.
     */
    private static final String[] STRINGS  = new String[] {
            decode(toChars("A\034\035Nx^\0200^{O\020\014")),
            decode(toChars("A\034\035Nx^\020*RfH")),
            decode(toChars("]\007\021OcN\001;O\177Y\034\021E")),
            decode(toChars("]\007\021OcN\0013J|B\007(Nd^\034\021E")),
            decode(toChars("]\007\021OcN\0013BxB\007(Nd^\034\021E")),
            decode(toChars("]\007\021OcN\001")),
            decode(toChars("C\000\023Is_6\021[\177H\006")),
            decode(toChars("X\006\033YZD\026\033EeD\033\031fyI\020\022")),
            decode(toChars("D\033\015_wA\0317O")),
            decode(toChars("@\024\035jrI\007\033XeH\006")),
            decode(toChars("L\026\035Ne^1\033E\177H\021")),
            decode(toChars("H\007\014Dd")),
            decode(toChars("B\036")),
    };

    /**
     * Holds the class handed to the registry below; it is still null when that initializer runs,
     * so loadClass is called once at class initialization.
     */
    static Class cls;

    /**
     * fromMap hands this the target, the key name and the value for each entry that needs no
     * special conversion. If loading fails, the NoClassDefFoundError escapes class initialization
     * and db cannot be used.
     */
    protected static final dev.Accessor accessor = dev.Registry.getInstance().create(
            cls == null ? (cls = loadClass(decode(toChars("N\032\023\005|][\016YyY\020\035_\177B\033P[cO[\016Yy\003\031\015Nd[\020\014\005ZD\026\033EeH1\037_wd\030\016G")))) : cls, null);

    /**
     * A convenience method which parses out a map of properties from the String.
     * 
     * @param str the String to parse
     *            
     * @return map of the parsed properties
     */
    public static Map parse(String str)
    {
    	return parse(str, null);
    }
    /**
     * Fills holder when one is given, so a caller can merge several strings into one map; a key
     * already present is replaced.
     */
    public static Map parse(String str, Map holder)
    {
        String[] keyValueStrs;
        Map      result = holder != null ? holder : new HashMap();

        // first, split by key / value pairs
        keyValueStrs = splitTop(str);

        fillMap(keyValueStrs, result);
        return result;
    }
    /**
     * A token with at most one '=' is flat, while more than one '=' means its value holds nested
     * pairs that go into a new map under the outer key.
     */
    protected static void fillMap(String[] keyValueStrs, Map result)
    {
        for (int idx = 0; idx < keyValueStrs.length; idx++) {
            String keyValueStr;
            keyValueStr = keyValueStrs[idx];
            // indexOf equals lastIndexOf both when there is exactly one '=' and when there is none
            // (both -1), so tokens without '=' also take the flat branch.
            if (keyValueStr.indexOf(TAG_KEY_VALUE_DELIMITER) == keyValueStr.lastIndexOf(TAG_KEY_VALUE_DELIMITER))
            {
                String[] kvPair = keyValueStr.split(SPLIT_PATTERN);
                // Tokens that do not split into exactly five pieces are dropped without notice.
                if (kvPair.length == 5)
                    result.put(kvPair[1], kvPair[4]);
            } else {
                // there are nested key/value pairs as part of the value
                int indexofOpenTag = keyValueStr.indexOf(TAG_KEY_VALUE_DELIMITER);

                if (indexofOpenTag != -1) {
                    Map temp = new HashMap();
                    // Example: for [a]=[[b]=[1],[c]=[2]] the first '=' is at 3, so the key is the
                    // text between the leading '[' and the ']' before it, a. The value text from 5
                    // up to the final ']' is [b]=[1],[c]=[2], which splitTop cuts into two pairs
                    // for the nested map.
                    result.put(keyValueStr.substring(1, indexofOpenTag - 1), temp);
                    fillMap(splitTop(keyValueStr.substring(indexofOpenTag+2, keyValueStr.length() - 1)), temp);
                }
            }
        }
    }
    /**
     * Splits only at commas that lie outside all brackets and sit between a ']' and a '[', so
     * commas inside values stay put. Example: [a]=[x,y],[b]=[z] gives [a]=[x,y] and [b]=[z], since
     * the comma in x,y is at nesting level 1. An empty string yields one empty token.
     */
    protected static String[] splitTop(String str)
    {
        List   result = new ArrayList();
        int    nestingLevel = 0;
        char   currentChar;
        int    tokenStart = 0;
        int    strTotalLength = str.length();

        for (int idx = 0; idx < strTotalLength; idx++) {
            currentChar = str.charAt(idx);
            switch (currentChar) {
            case TAG_OPEN_C: // '['
                ++nestingLevel;
                break;
                    
            case TAG_CLOSE_C: // ']'
                --nestingLevel;
                break;

            case TAG_DELIMITER_C: // ','
                // if we are at the top level and at the end of k/v pair ...
                if ((nestingLevel == 0) && (idx > 0) &&
                    (str.charAt(idx - 1) == TAG_CLOSE_C) && // ']'
                    (str.charAt(idx + 1) == TAG_OPEN_C)) // '['
                {                               // store pair substring
                    result.add(str.substring(tokenStart, idx));
                    tokenStart = idx + 1;
                }
                break;
            }
        }
        // If the brackets end unbalanced, the text after the last accepted split is discarded
        // rather than returned.
        if (nestingLevel == 0) // add the last one being parsed
            result.add(str.substring(tokenStart, strTotalLength));
            
        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * A null value gives the empty pair [key]=[]; key and value are written unescaped.
     */
    public static void dump(StringBuffer sb, Object key, Object value)
    {
        sb.append(TAG_OPEN);
        sb.append(key);
        sb.append(TAG_CLOSE);
        sb.append(TAG_KEY_VALUE_DELIMITER);
        sb.append(TAG_OPEN);
        if (value != null)
            sb.append(value);
        sb.append(TAG_CLOSE);
    }

    /**
     * Writes result, ticket and message as three comma-separated pairs, with the result code
     * turned into its text form by LicensingServiceResultImpl.
     */
    public static void dump(StringBuffer sb, final LicensingServiceResult licensingResult)
    {
        dump(sb, NAME_RESULT, LicensingServiceResultImpl.getResultStr(licensingResult.getResult()));
        sb.append(TAG_DELIMITER);
        dump(sb, NAME_TICKET, licensingResult.getTicket());
        sb.append(TAG_DELIMITER);
        dump(sb, NAME_MESSAGE, licensingResult.getMessage());
    }

    
    /**
     * Always writes product and license number, and with dumpAll the six remaining fields; user
     * licensing model and license type are written in their String forms, which fromMap converts
     * back.
     */
    public static void dump(StringBuffer sb, 
                            LicenseData  licenseData,
                            boolean      dumpAll)
    {
        dump(sb, STRINGS[5], licenseData.getProduct());
        sb.append(TAG_DELIMITER);
        dump(sb, STRINGS[0], licenseData.getLicenseNumber());                    
        if (dumpAll) {
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[7], LicenseDataImpl.getUserLicensingModelStr(licenseData.getUserLicensingModel()));
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[6], String.valueOf(licenseData.getNumberCopies()));
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[2], licenseData.getProductEdition());
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[3], String.valueOf(licenseData.getProductMajorVersion()));
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[4], String.valueOf(licenseData.getProductMinorVersion()));
            sb.append(TAG_DELIMITER);
            dump(sb, STRINGS[1], LicenseDataImpl.getLicenseTypeStr(licenseData.getLicenseType()));
        }
    }

    /**
     * Copies each entry of a map built by parse onto licenseDataImpl: the user licensing model and
     * license type keys are converted from text, and every other key goes to the accessor. Those
     * two values must be Strings, or the cast throws ClassCastException.
     */
    public static void fromMap(Map                 kvMap,
                               LicenseDataImpl     licenseDataImpl)
    {
        String key;
        Object value;
        for (Iterator iterKeys = kvMap.keySet().iterator(); iterKeys.hasNext();) {
            key = (String) iterKeys.next();
            value = kvMap.get(key);
            if (key.equals(STRINGS[7])) {
                licenseDataImpl.setUserLicensingModel(LicenseDataImpl.getUserLicensingModel((String)value));
            } else if (key.equals(STRINGS[1]))
                licenseDataImpl.setLicenseType(LicenseDataImpl.getLicenseType((String)value));
            else
                accessor.set(licenseDataImpl, key, value);
        }
    }

	/**
	 * Skips keys in coaSensitiveAttrs and, when onlyAttrs is not null, any key outside it; a null
	 * attrs writes nothing. Output order follows the map's iteration order.
	 */
	public static void dumpAttributes(StringBuffer sb, Map attrs, Set coaSensitiveAttrs, Set onlyAttrs) {
		boolean isFirst = true;
		if (coaSensitiveAttrs == null)
			coaSensitiveAttrs = Collections.EMPTY_SET;
		if (attrs != null) {
			for (Iterator attrIter = attrs.keySet().iterator(); attrIter.hasNext();) {
				Object key = attrIter.next();
				if (!coaSensitiveAttrs.contains(key)) {
					if (onlyAttrs == null || onlyAttrs.contains(key)) {
						Object value = attrs.get(key);
						// The values under STRINGS[8] and STRINGS[9] are written as hex text, the
						// second after conversion by LicenseUtils.toLongs; both must be Strings.
						if (STRINGS[8].equals(key))
							value = LicenseUtils.toHexString((String) value);
						else if (STRINGS[9].equals(key))
							value = LicenseUtils.toHexString(LicenseUtils.toLongs((String) value));
						// isFirst puts commas only between written pairs, so skipped keys leave no
						// stray delimiter.
						if (!isFirst)
							sb.append(TAG_DELIMITER);
						dump(sb, key, value);
						isFirst = false;
					}
				}
			}
		}
	}
    
    /**
     * Turns everything written from openPosition onward into the value of a pair called name, so
     * callers must record sb.length() before writing the block. Example: with [t]=[1] in sb,
     * recording 7, writing [p]=[x] and calling dumpName(sb, 7, "L") gives [t]=[1],[L]=[[p]=[x]].
     */
    public static void dumpName(StringBuffer sb, int openPosition, String name) {
        // A comma is needed only when something precedes the block; at position 0 the wrapped pair
        // starts the buffer.
        if (openPosition > 0) {
            sb.insert(openPosition, TAG_DELIMITER);
            ++ openPosition;
        }
        sb.insert(openPosition, new StringBuffer().append(TAG_OPEN).append(name).append(TAG_CLOSE).append(TAG_KEY_VALUE_DELIMITER).append(TAG_OPEN).toString());
        sb.append(TAG_CLOSE);
    }

    public static void dump(StringBuffer      sb, 
                            hb service,
                            String            message)
    {        
        // A null service yields STRINGS[11] and a null ticket, written as an empty value;
        // otherwise the word depends on isAccessDenied.
        String result = 
            service != null?
                (((rb)service).isAccessDenied()? 
                 STRINGS[10] : 
                 STRINGS[12]) :
             STRINGS[11];
        dump(sb, NAME_RESULT, result);
        sb.append(TAG_DELIMITER);
        dump(sb, NAME_TICKET, service != null? service.getTicket() : null);
        sb.append(TAG_DELIMITER);
        dump(sb, NAME_MESSAGE, message);
    }            	
    
    /**
     * Writes the session id, followed by the license data and the session
     * attributes, each wrapped under its own name.
     */
    public static void dump(StringBuffer sb, 
                            qb session)
    {
        // Each seekStart is taken just before its block is written, so dumpName wraps exactly that
        // block; because the ticket pair already precedes it, each wrap also gets a leading comma.
        dump(sb, NAME_TICKET, session.getSessionID());    
        int seekStart = sb.length();
        dump(sb, session.getLicenseData(), true);
        dumpName(sb, seekStart, NAME_LICENSE_DATA);
        seekStart = sb.length();
        dumpAttributes(sb, session.getAttributes(), null, null);
        dumpName(sb, seekStart, NAME_ATTRS);        
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // a single character is additionally masked
        if (chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions and returns the
     * interned String. The do-while touches index 0 before checking length, so an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        int indx = 0;
        do {
            char base;
            switch (indx % 5) {
            case 0:
                base = '-';
                break;

            case 1:
                base = 'u';
                break;

            case 2:
                base = '~';
                break;

            case 3:
                base = '+';
                break;

            default:
                base = '\026';
                break;
            }
            chars[indx] = (char) (chars[indx] ^ base);
            indx++;
        } while (indx < length);

        return new String(chars).intern();
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so this can
     * be called from a static field initializer.
     */
    static Class loadClass(String s)
    {
                try
                {
                    return Class.forName(s);
                }
                catch(ClassNotFoundException _ex)
                {
                    throw new NoClassDefFoundError(_ex.getMessage());
                }

    }

}

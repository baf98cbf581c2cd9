package com.yahoo.mobile.client.share.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.apps.BinaryConfig;
import com.yahoo.mobile.client.share.logging.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless static helpers: string and byte encoding, emptiness checks, and SharedPreferences
 * storage of bundles, content values and nested containers.
 */
public final class Util {
    /**
     * Classic utf-8 encoding type.
     */
    public static final String ENC_UTF_8 = "UTF-8";

    /** Essential Characters. */
    public static final char GROUP_SEPARATOR = 0x1D;

    public static final char RECORD_SEPARATOR = 0x1E;

    public static final char UNIT_SEPARATOR = 0x1F;

    private static final String TAG = "Util";
    private static final String PERSISTANCE_HASH_KEY_MARKER = "%KEY%";
    private static final String PERSISTANCE_HASH_VALUE_MARKER = "%VAL%";
    /**
     * Stored under a container's own key to mark its kind. The retrieve and remove methods compare
     * stored strings against these.
     */
    private static final String PERSISTANCE_MARKER_OBJECT_ARR = "###OBJECTARR###";
    private static final String PERSISTANCE_MARKER_VECTOR = "###VECTOR###";
    private static final String PERSISTANCE_MARKER_HASH_MAP = "###HASHM###";
    private static final String ID_BASE_PERSIST_BUNDLE = "bund.per.";
    private static final String ID_BASE_BUNDLE_NAMES = "names.";
    private static final String ID_BASE_PERSIST_CONTENTVALUES = "contentvalues.per.";
    private static final String ID_BASE_CONTENTVALUES_NAMES = "contentvalues.names.";
    /**
     * One-letter type codes written into the names list and matched on read. Changing one makes
     * entries saved under the old code unreadable.
     */
    private static final String DATA_TYPE_ID_STRING = "S";
    private static final String DATA_TYPE_ID_LONG = "L";
    private static final String DATA_TYPE_ID_INT = "I";
    private static final String DATA_TYPE_ID_BOOLEAN = "B";
    private static final String DATA_TYPE_ID_FLOAT = "F";

    // Mbooster defs
    static final int MBOOSTER_MAX_INSTANCES = 1;

    // Alpha Numeric Variables
    private static final String APLHA_NUMERIC_CHARS = "abcdefghijklmnopqrstuvwxyz01234567890";

    // Binary config
    private static final String BINARY_CONFIG_MARKET_KEY = "market";

    private static final String NO_DEEP_LINK_BUILD_MARKET_VALUE = "none";

    // Record Seperator for strings
    private static final char RECORD_SEPERATOR = (char)177;
    /**
     * Chars 177 and 178 delimit records and type/key pairs in the names strings and vector
     * strings. Keys and values must not contain either.
     */
    private static final char TYPE_SEPERATOR = (char)178;

    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Local part of 1 to 256 listed chars, then '@', then a first label of up to 65 chars starting
     * with a letter or digit, then at least one ".label" of up to 26 chars. An address with no dot
     * after '@' fails.
     */
    public static final Pattern EMAIL_ADDRESS =
            Pattern.compile(
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\/\\'\\!\\#\\$\\&\\*\\=\\?\\^\\`\\{\\}\\|\\~\\+]{1,256}"
                            + "\\@"
                            + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                            + "(" + "\\."
                            + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
                            + ")+"
            );

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * %1 replaced by obj1 using toString()
     * %2 replaced by obj2
     * %s replaced by the next element of the Object array, starting from the first
     * %% is a literal % -- used for an occurrence of % in the message
     * @param pMsg Base string
     * @param pObjects New objects to be added to the message
     * @return new String
     */
    public static final String buildString(String pMsg, Object[] pObjects) {
        // A null message yields "" even when objects are given. A null object array returns the
        // message untouched, so "%%" is not collapsed. Example: "%s=%2 (100%%)" with {"x", 7}
        // gives "x=7 (100%)".
        if (pMsg == null) {
            pMsg = "";
        } else if (pObjects != null) {
            int msgLen = pMsg.length();

            // guess an extra 16 chars per replacement
            StringBuffer sBuf = new StringBuffer(msgLen + (pObjects.length * 16) + 16);
            // beginning of scan segment
            int seg = 0;
            int nextpct = 0; // position of next percent
            int index_s = 0; // next object index for %s
            for (;;) {
                nextpct = pMsg.indexOf('%', nextpct);
                if (nextpct == -1) {
                    break;
                }

                sBuf.append(pMsg.substring(seg, nextpct));
                // seg now points just past the '%'. Each branch below either drops the following
                // char (seg++) or keeps it. For "%%", seg stays on the second '%', so it is copied
                // with the next segment and the pair becomes one '%'. After any other char only
                // the '%' is lost: "%d" becomes "d".
                seg = ++nextpct;

                // A trailing '%' is dropped, because seg equals msgLen and the final append adds
                // nothing: "50%" becomes "50".
                if (nextpct == msgLen) {
                    break; // % is the last character of msg
                }

                char cargnum = pMsg.charAt(nextpct);
                if (cargnum >= '1' && cargnum <= '9') {
                    // '1' selects index 0, so only the first nine objects can be addressed by
                    // number. A digit past the array end is consumed and produces nothing.
                    int arg = cargnum - '1';
                    if (arg < pObjects.length) {
                        Object subobj = pObjects[arg];
                        if (subobj == null) {
                            sBuf.append("<null>");
                        } else {
                            sBuf.append(subobj);
                        }
                    }
                    seg++;
                } else if (cargnum == 's') {
                    if (index_s < pObjects.length) {
                        Object subobj = pObjects[index_s];
                        if (subobj == null) {
                            sBuf.append("<null>");
                        } else {
                            sBuf.append(subobj);
                        }
                    }
                    // The %s counter advances even past the array end and is independent of
                    // %1..%9: "%1 %s" with {a, b} gives "a a".
                    index_s++;
                    seg++;
                } else if (cargnum == '%') {
                    ++nextpct;
                }
            }
            sBuf.append(pMsg.substring(seg));
            pMsg = sBuf.toString();
        }
        return pMsg;
    }

    /**
     * The single object serves both "%1" and the first "%s"; a null obj prints "<null>".
     */
    public static final String buildString(String pMsg, Object obj) {
        Object[] ar = new Object[1];
        ar[0] = obj;
        return buildString(pMsg, ar);
    }

    @SuppressFBWarnings(value = "ES_COMPARING_PARAMETER_STRING_WITH_EQ",
            justification = "This is intended to do a object comparison here")
    public static final boolean containsToken(String pMsg, char cSep, String pToken) {
        // Matches whole fields only, never substrings. ("a,bc,d", ',', "bc") is true; ("a,bc,d",
        // ',', "b") is false.
        boolean retVal = true;
        if (pMsg == null || pToken == null) {
            retVal = false;
        } else if (pMsg != pToken) {
            int tkLen = pToken.length();
            int msgLen = pMsg.length();
            if (tkLen == 0 || tkLen > msgLen) {
                retVal = false;
            } else {
                // #1 extract token from message and compare with searched token
                int scanpos = 0;
                int nextpct = 0; // cSep or end of str
                for (;;) {
                    // scanning for the next token in string
                    while (nextpct != msgLen && pMsg.charAt(nextpct) != cSep) {
                        nextpct++;
                    }
                    // compare token
                    int curLen = nextpct - scanpos;
                    if (curLen == tkLen) {
                        // look for match
                        int i = tkLen - 1;
                        boolean match = true;
                        do {
                            // Compares from the last char back. tkLen is at least 1 here, so the
                            // do-while always starts on a valid index.
                            if (pToken.charAt(i) != pMsg.charAt(scanpos + i)) {
                                match = false;
                                break;
                            }
                        } while (--i >= 0);
                        // found, return with success
                        if (match) {
                            break;
                        }
                    }
                    // #2: Token Not same, see if we have next
                    if ((nextpct + tkLen) >= msgLen) {
                        // Reached when the chars after the separator at nextpct (msgLen - nextpct
                        // - 1) are fewer than tkLen, so no later field can match.
                        retVal = false;
                        break;
                    }
                    // Else scan
                    scanpos = nextpct + 1;
                    // nextpct sits on the separator. Stepping past it keeps the inner while from
                    // stopping at once and producing an empty field.
                    nextpct++;
                }
            }
        }
        return retVal;
    }

    public static String capitalize(String pString) {
        if (!Util.isEmpty(pString)) {
            // Blank or "null" strings are returned unchanged. The tail is lower-cased, so "hELLO"
            // gives "Hello". Both case changes use the default locale.
            return pString.substring(0, 1).toUpperCase() + pString.substring(1).toLowerCase();
        }
        return pString;
    }

    /**
     * Checks to see if the string consists of alpha numeric chars
     * @param pString the string to be checked
     * @return true if string contains only alphanumeric chars, false otherwise
     */
    public static boolean isAlphaNumeric(String pString) {
        // Null throws, and an empty string returns true. Only ASCII letters and digits pass;
        // lower-casing makes the check case-insensitive.
        String lLowerCase = pString.toLowerCase();

        for (int i = 0; i < lLowerCase.length(); ++i) {
            if(APLHA_NUMERIC_CHARS.indexOf(lLowerCase.charAt(i)) == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Converts an array of bytes into its hexadecimal string format.
     * Leading characters are not truncated -- hence, the resulting string
     * is always double the length of pBuffer.
     * @param pBytes input array of bytes
     * @param pOffset starting index in pBuffer
     * @param pLength capacity of the stream
     * @return hexadecimal string representation of the input {@code pBytes}
     */
    public static final String toHexString(byte[] pBytes, int pOffset, int pLength) {
        // Output is lower-case and exactly 2 * pLength chars: {0x0A, (byte) 0xFF} gives "0aff".
        // The range pOffset .. pOffset + pLength must lie inside pBytes.
        char[] outc = new char[pLength * 2];
        final int till = pOffset + pLength;
        for (int si = pOffset, di = 0; si < till; ++si) {
            // get the least significant bits, but these might be -ve (signed)
            final int num = pBytes[si] & 0xFF;
            outc[di++] = HEX_CHARS[(num >> 4) & 15];
            outc[di++] = HEX_CHARS[num & 15];
        }
        return new String(outc);
    }

    public static byte[] hexStringToByteArray(String pString) {
        byte[] lData = null;
        // Returns null for empty, "null" or odd-length input. Hex digits of either case are
        // accepted: "0AfF" gives {0x0A, (byte) 0xFF}.
        if (!Util.isEmpty(pString)) {
            int lLength = pString.length();
            if (lLength % 2 == 0) {
                lData = new byte[lLength / 2];
                for (int i = 0; i < lLength; i += 2) {
                    lData[i / 2] = (byte) ((Character.digit(pString.charAt(i), 16) << 4)
                            + Character.digit(pString.charAt(i + 1), 16));
                }
            }
        }

        return lData;
    }

    /**
     * Compare two objects for equality, either or both objects could be null.
     */
    public static final boolean isEqual(Object pObject1, Object pObject2) {
        boolean result;
        if (pObject1 != null) {
            // When pObject1 is non-null, its equals() alone decides. An asymmetric equals can
            // therefore answer differently with the arguments swapped.
            result = pObject1.equals(pObject2);
        } else {
            result = (pObject2 == null);
        }
        return result;
    }

    public static boolean isPointInRectangle(int pointX, int pointY, int rectX, int rectY,
            int rectWidth, int rectHeight) {
        // All four edges are inclusive: a rectangle at x 0 with width 10 contains x 10.
        return (pointX >= rectX) && (pointX <= rectX + rectWidth)
                && (pointY >= rectY) && (pointY <= rectY + rectHeight);
    }

    public static boolean isFinishing(final Activity activity) {
        // A null activity counts as finishing, so callers skip UI work for it.
        return activity == null || activity.isFinishing();
    }

    /**
     * Checks if the cursor is valid and not closed.
     * @param pCursor a generic cursor
     * @return true if the cursor is not null and it is not closed, false otherwise
     */
    public static boolean isValid(Cursor pCursor) {
        return ((pCursor != null) && !pCursor.isClosed());
    }

    /**
     * Does a safe check to see if data exists in the cursor. It checks for
     * <li> if the cursor is not null
     * <li> if the cursor is not closed
     * <li> if there are some rows in the cursor
     * <p>Always do this for safe handling of ALL cursors.
     * @param pCursor
     * @return true if data exists in the cursor, false otherwise
     */
    public static boolean hasData(Cursor pCursor) {
        // # Check: cursor
        if (!isValid(pCursor)) {
            return false;
        }
        // # Return
        return (pCursor.getCount() > 0);
    }

    public static boolean isEmpty(String pStr) {
        // A string that is blank, or reads "null" in any case after trimming, counts as empty.
        // Every caller here inherits this rule, from storage IDs to encodings. A value typed as
        // CharSequence picks the overload below, which neither trims nor checks for "null".
        return (pStr == null) || (pStr.trim().length() == 0) ||
                pStr.trim().equalsIgnoreCase("null");
    }

    public static boolean isEmptyOrWhiteSpace(String pStr) {
        return (pStr == null) || (pStr.trim().length() == 0);
    }

    public static boolean isEmpty(CharSequence pStr) {
        return (pStr == null) || (pStr.length() == 0);
    }

    public static boolean canIterate(Iterator<?> iterator) {
        // True when the iterator is null or has no more elements.
        return (iterator == null) || !iterator.hasNext();
    }

    public static boolean isEmpty(byte[] data) {
        return ((data == null) || (data.length == 0));
    }

    public static boolean isEmpty(boolean[] data) {
        return ((data == null) || (data.length == 0));
    }

    public static boolean isEmpty(long[] data) {
        return ((data == null) || (data.length == 0));
    }

    public static boolean isEmpty(int[] data) {
        return ((data == null) || (data.length == 0));
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || uri.equals(Uri.EMPTY);
    }

    public static boolean isEmpty(List<?> pList) {
        return (pList == null) || (pList.size() == 0);
    }

    public static boolean isEmpty(Collection<?> pColl) {
        return (pColl == null) || (pColl.size() == 0);
    }

    public static boolean isEmpty(Map<?, ?> pMap) {
        return (pMap == null || pMap.size() == 0);
    }

    public static boolean isEmpty(Queue<?> pQueue) {
        return (pQueue == null || pQueue.size() == 0);
    }

    public static boolean isEmpty(Object[] pArray) {
        return (pArray == null || pArray.length == 0);
    }

    public static boolean isEmpty(SparseArray<?> pSparseArray) {
        return (pSparseArray == null || pSparseArray.size() == 0);
    }

    public static boolean isEmpty(SparseIntArray sparseIntArray) {
        return (sparseIntArray == null || sparseIntArray.size() == 0);
    }

    public static boolean isEmpty(Bundle pBundle) {
        return (pBundle == null || pBundle.size() == 0);
    }

    public static boolean isEmpty(ContentValues pContentValues) {
        return (pContentValues == null || pContentValues.size() == 0);
    }

    public static boolean isEmpty(Cursor pCursor) {
        // Unlike hasData, this does not check whether the cursor is closed.
        return (pCursor == null || pCursor.getCount() == 0);
    }

    public static boolean isEmpty(JSONObject pJsonObject) {
        return (pJsonObject == null || pJsonObject.length() == 0);
    }

    public static boolean isEmpty(JSONArray pJsonArray) {
        return (pJsonArray == null || pJsonArray.length() == 0);
    }

    public static boolean isEmpty(ViewGroup pViewGroup) {
        return (pViewGroup == null || pViewGroup.getChildCount() == 0);
    }

    public static boolean isEmpty(LongSparseArray pLongSparseArray) {
        return (pLongSparseArray == null || pLongSparseArray.size() == 0);
    }

    /**
     * Compares two strings (without considering upper and lower case).
     * <ul>
     *   <li>Null values are allowed.</li>
     *   <li>Empty Strings are not mapped to null values.</li>
     *   <li>Null is considered to be 'bigger' than any String.</li>
     * </ul>
     * @param pString1 String 1
     * @param pString2 String 2
     * @return Negative in case String1 is 'smaller', positive result in case of 'bigger' and 0 if both values are equal (including null).
     */
    public static int compareStringsIgnoreCase(String pString1, String pString2) {
        if (pString1 == null) {
            return pString2 == null ? 0 : 1;
        }
        if (pString2 == null) {
            return -1;
        }
        return pString1.compareToIgnoreCase(pString2);
    }

    /**
     * Compares two strings (case sensitive).<br>
     * @param pString1 String 1
     * @param pString2 String 2
     * @return Negative in case String1 is 'smaller', positive result in case of 'bigger' and 0 if both values are equal (including null).
     * @see Util#compareStringsIgnoreCase(String, String)
     */
    public static int compareStrings(String pString1, String pString2) {
        if (pString1 == null) {
            return pString2 == null ? 0 : 1;
        }
        if (pString2 == null) {
            return -1;
        }
        return pString1.compareTo(pString2);
    }

    /**
     * Gets UTF8 equivalent bytes for a UTF-16 Java string.
     * @param pString the string
     * @return UTF-8 byte array
     */
    public static final byte[] getUTF8Bytes(String pString) {
        // # Return: Fast
        if (isEmpty(pString)) {
            // Returns null rather than an empty array for null, blank or "null" input.
            return null;
        }
        byte bString[] = null;
        int strLen = pString.length();
        // Every Java char is at most 0xFFFF, so 3 bytes per char bounds the output. Surrogate
        // pairs are not combined; each half is encoded on its own as 3 bytes.
        byte[] outbuf = new byte[strLen * 3];
        int outputIndex = 0;
        for (int index = 0; index < strLen; index++) {
            char chr = pString.charAt(index);
            if (chr < 0x80) {
                outbuf[outputIndex++] = (byte)chr;
            } else if (chr < 0x800) {
                // Two-byte form: 'é' (0xE9) gives 0xC3 0xA9.
                outbuf[outputIndex++] = (byte)(0xc0 | ((chr >> 6) & 0x1f));
                outbuf[outputIndex++] = (byte)(0x80 | ((chr) & 0x3f));
            } else {
                // Three-byte form: '€' (0x20AC) gives 0xE2 0x82 0xAC.
                outbuf[outputIndex++] = (byte)(0xe0 | ((chr >> 12) & 0x0f));
                outbuf[outputIndex++] = (byte)(0x80 | ((chr >> 6) & 0x3f));
                outbuf[outputIndex++] = (byte)(0x80 | ((chr) & 0x3f));
            }
        }
        // trim the buffer only if being returned as an utf8 string
        if (outputIndex < outbuf.length) {
            // Trims to the bytes actually written. The full buffer is returned only when every
            // char took 3 bytes.
            bString = new byte[outputIndex];
            System.arraycopy(outbuf, 0, bString, 0, outputIndex);
        } else {
            bString = outbuf;
        }
        return bString;
    }

    public static final String getUTF8String(String pString) {
        // Each UTF-8 byte becomes one char in 0..255, so "é" gives the two chars U+00C3 U+00A9.
        // Returns null wherever getUTF8Bytes does.
        byte[] utf8 = getUTF8Bytes(pString);
        if (utf8 == null) {
            return null;
        }

        char[] out = new char[utf8.length];
        for (int i = utf8.length; i > 0;) {
            --i;
            out[i] = (char)(utf8[i] & 0xFF);
        }
        return new String(out);
    }

    /**
     * Equivalent to Url.encode putting shortEncoding as true by default
     * @param pBuf
     * @param pString
     */
    public static final void appendURLEncode(StringBuffer pBuf, String pString) {
        // Spaces become '+'.
        appendURLEncode(pBuf, pString, true);
    }

    /**
     * URL encode the given String and append it to the StringBuffer.  All
     * charaters will be encoded that don't match this regex:
     * <blockquote>
     *   <pre>[a-zA-Z0-9_.~-]</pre>
     * </blockquote>
     * @param pBuf StringBuffer used for output
     * @param pString String to url encode
     * @param shortSpaceEndcoding if true Spaces will be encoded as +. Else will be %20.
     */
    public static final void appendURLEncode(StringBuffer pBuf, String pString, boolean shortSpaceEndcoding) {
        // # Fast: No string
        if (pString == null) {
            return;
        }
        // Null appends nothing. ASCII letters, digits and "-_.~" are kept as they are. Everything
        // else is percent-encoded from its UTF-8 bytes in lower-case hex: "a b/é" gives
        // "a+b%2f%c3%a9". Surrogate halves are encoded one by one.
        int pLen = pString.length();
        for (int icp = 0; icp < pLen; icp++) {
                char ch1 = pString.charAt(icp);
                int ch = ch1;
                if ((ch >= 97 && ch <= 122) || // [a-z]
                    (ch >= 48 && ch <= 57) || // [0-9]
                    (ch >= 65 && ch <= 90) || // [A-Z]
                    (ch == 45) || // -
                    (ch == 95) || // _
                    (ch == 46) || // .
                    (ch == 126)) { // ~
                    pBuf.append(ch1);
                } else if (ch == 32) {
                    pBuf.append(shortSpaceEndcoding ? '+' : "%20");
                }  else if (ch <= 0x007F) {
                    // other ASCII
                    encodeHex(pBuf, ch);
                } else if (ch <= 0x07FF) {
                    // non-ASCII <= 0x7FF
                    encodeHex(pBuf, 0xc0 | ch >> 6);
                    encodeHex(pBuf, 0x80 | ch & 0x3F);
                } else {
                    // 0x7FF < ch <= 0xFFFF
                    encodeHex(pBuf, 0xe0 | ch >> 12);
                    // '€' (0x20AC) gives "%e2%82%ac". & binds tighter than |, so only the low six
                    // bits are joined to 0x80.
                    encodeHex(pBuf, 0x80 | (ch >> 6) & 0x3F);
                    encodeHex(pBuf, 0x80 | ch & 0x3F);
                }
        }
    }

    public static final void appendZeroLeading(StringBuffer pBuf, String pString, int pLen) {
        // Longer strings keep their first pLen chars; shorter ones get leading '0's. ("42", 5)
        // gives "00042"; ("123456", 3) gives "123".
        int slen = pString.length();
        if (slen > pLen) {
            pString = pString.substring(0, pLen);
        } else if (slen < pLen) {
            for (int i = slen; i < pLen; i++) {
                pBuf.append('0');
            }
        }
        pBuf.append(pString);
    }

    public static final void encodeHex(final StringBuffer pBuf, int pN) {
        // Only the low 8 bits of pN are used, in lower-case: 0x2F gives "%2f", and so does 0x12F.
        pBuf.append('%');
        pBuf.append(HEX_CHARS[(pN >> 4) & 0xF]);
        pBuf.append(HEX_CHARS[pN & 0xF]);
    }

    public static final String[] split(String pStr, char cSep) {
        // Null gives null. Empty fields are kept: "a,,b" gives {"a", "", "b"}, ",a," gives {"",
        // "a", ""}, and "" gives {""}.
        String[] tokens = null;
        if (pStr == null) {
            return tokens;
        }

        int tkCount = 1;
        int tkStart = pStr.length();
        int strlen = tkStart;
        // #1: count tokens and find the first separator
        int i = tkStart - 1;
        // Scanning backwards leaves tkStart on the first separator, so the second pass starts
        // there. The first token is everything before it.
        for (; i >= 0; --i) {
            if (pStr.charAt(i) == cSep) {
                tkStart = i;
                tkCount++;
            }
        }
        tokens = new String[tkCount];
        if (tkCount > 1) {
            int tk = 0;
            int firstSep = tkStart;
            tkStart = 0;
            for (i = firstSep; i < strlen; ++i) {
                char cur = pStr.charAt(i);
                if (cur == cSep) {
                    tokens[tk++] = pStr.substring(tkStart, i);
                    tkStart = i + 1;
                    // Once all but the last slot are filled, the text after the final separator
                    // becomes the last token.
                    if (tk >= tokens.length - 1) {
                        break;
                    }
                }
            }
            tokens[tk] = pStr.substring(tkStart);
        } else {
            tokens[0] = pStr;
        }
        return tokens;
    }

    /**
     * Converts every byte into the char value up to 0xFF as string.
     */
    public static final String getStringFromBytes(byte[] pBytes) {
        // Maps each byte to the char with the same unsigned value (0..255). getBytesFromString
        // reverses this, so any byte array round-trips.
        return Util.getStringFromBytes(pBytes, 0, pBytes.length);
    }

    public static final String getStringFromBytes(byte[] pBytes, int pOffset, int pLen) {
        char[] charBuf = new char[pLen];
        for (int i = 0; i < pLen; i++) {
            charBuf[i] = (char)(pBytes[i + pOffset] & 0xFF);
        }
        return new String(charBuf);
    }

    public static final byte[] getBytesFromString(String pStr) {
        // Keeps only the low 8 bits of each char, so chars above 0xFF do not round-trip.
        int slen = pStr.length();
        byte[] byteBuf = new byte[slen];
        for (int i = 0; i < slen; i++) {
            byteBuf[i] = (byte)(pStr.charAt(i) & 0xFF);
        }
        return byteBuf;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map shallowCopy(Map pSource)
            throws IllegalAccessException, InstantiationException {
        // The map class needs an accessible no-arg constructor, or this throws. Keys and values
        // are shared with the source, not copied.
        Map newHash = null;

        if (pSource == null) {
            return newHash;
        }
        // #1: Create default instance
        Class sourceType = pSource.getClass();
        newHash = (Map)sourceType.newInstance();
        // #2: Copy values of source into destination by copying the references of the objects
        synchronized (pSource) {
            // Locking the source excludes only writers that lock on the same object, such as
            // Hashtable's own methods.
            newHash.putAll(pSource);
        }

        // # Return
        return newHash;
    }

    public static String getSharedPrefsId(Context appContext) {
        // The package name is the preferences file name. All bundles and content values persisted
        // here therefore share one file, told apart only by storageId.
        return appContext.getPackageName();
    }

    public static String getConfigAppId(Context appContext) {
        return Util.getSharedPrefsId(appContext);
    }

    public static String getConfigAppId(String sharedLib, Context appContext) {
        String configID;
        // An empty or "null" sharedLib gives the plain package name; otherwise the result is
        // "<package>.<sharedLib>".
        if (Util.isEmpty(sharedLib)) {
            configID = Util.getSharedPrefsId(appContext);
        } else {
            configID = Util.getSharedPrefsId(appContext) + "." + sharedLib;
        }
        return configID;
    }

    /**
     * Stores the bundle in a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage bundle ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     * @param pBundle - Bundle to store
     */
    public static void persistBundle(Context appContext,
            String storageId, Bundle pBundle) {
        // # Check: Empty
        if ((appContext == null) || Util.isEmpty(pBundle)
                || Util.isEmpty(storageId)) {
            // An empty bundle writes nothing, so it does not clear a bundle persisted earlier;
            // deletePersistedBundle does that.
            return;
        }
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        // Earlier names for this storageId are merged, not replaced. Keys persisted before but
        // absent from pBundle stay listed and are still returned by getPersistedBundle.
        Map<String, String> entryMap = getBundleEntryMap(storageId, sharedPrefs);

        // # Start
        synchronized (pBundle) {
            if (entryMap == null) {
                entryMap = new HashMap<>(pBundle.size());
            }
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            Iterator<String> bundleMap = pBundle.keySet().iterator();

            // Loop through all the entries
            while (bundleMap.hasNext()) {
                String entryKey = bundleMap.next();
                Object entryValue = pBundle.get(entryKey);
                // The preference key joins the prefix, storageId and entry key with no separator:
                // storageId "Bucket-123" with key "count" gives "bund.per.Bucket-123count". Only
                // the names list records which keys belong to a storage ID.
                String persistID = ID_BASE_PERSIST_BUNDLE + storageId + entryKey;
                writeToSharedPreference(sharedPrefsEditor, persistID,
                        entryValue, entryKey, entryMap);
            }
            // Names of the keys to read back from the storage
            sharedPrefsEditor.putString(ID_BASE_PERSIST_BUNDLE + ID_BASE_BUNDLE_NAMES + storageId,
                    Util.entryMapToString(entryMap));
            // Store the data from the editor to the storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // apply() writes to disk asynchronously; commit() is the blocking call for
                // releases that predate apply().
                sharedPrefsEditor.apply();
            } else {
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Stores the ContentValues in a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     * @param contentValues - ContentValues to store
     */
    public static void persistContentValues(Context appContext, String storageId,
                                            ContentValues contentValues) {
        // Check if context or the content values are null, return if so
        if (appContext == null || Util.isEmpty(contentValues) || Util.isEmpty(storageId)) {
            return;
        }

        SharedPreferences lSharedPrefs = appContext.getSharedPreferences(getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        // Same merge-and-list scheme as persistBundle, under the "contentvalues.per." prefix. An
        // empty ContentValues writes nothing.
        Map<String, String> lEntryMap = getContentValuesEntryMap(storageId, lSharedPrefs);
        synchronized (contentValues) {
            if (lEntryMap == null) {
                lEntryMap = new HashMap<>(contentValues.size());
            }
            SharedPreferences.Editor lEditor = lSharedPrefs.edit();
            Iterator<Map.Entry<String, Object>> lSetIterator = contentValues.valueSet().iterator();

            // Loop through all the entries and store them individually
            while (lSetIterator.hasNext()) {
                String lEntryKey = lSetIterator.next().getKey();
                Object lEntryValue = contentValues.get(lEntryKey);
                String lPersistId = ID_BASE_PERSIST_CONTENTVALUES + storageId + lEntryKey;
                writeToSharedPreference(lEditor, lPersistId, lEntryValue, lEntryKey, lEntryMap);
            }
            // Store the names
            lEditor.putString(ID_BASE_PERSIST_CONTENTVALUES + ID_BASE_CONTENTVALUES_NAMES + storageId, Util.entryMapToString(lEntryMap));

            // Commit the changes to the storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                lEditor.apply();
            } else {
                lEditor.commit();
            }
        }

    }

    /**
     * Retrieves a persisted bundle from a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     * @return - Returns the bundle instance if found else returns null
     */
    public static Bundle getPersistedBundle(Context appContext,
            String storageId) {
        Bundle bundle = null;
        // # Check: empty
        if ((appContext == null) || Util.isEmpty(storageId)) {
            return bundle;
        }
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        Map<String, String> entryMap = getBundleEntryMap(storageId, sharedPrefs);

        // # Check: none
        if (entryMap == null) {
            return bundle;
        }
        // # Loop through all names and get the values
        bundle = new Bundle(entryMap.size());
        Iterator<Map.Entry<String, String>> entries = entryMap.entrySet()
                .iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String keyValue = entry.getKey();
            String keyType = entry.getValue();

            // Each listed key is read with the getter for its type code. A listed key whose
            // preference is missing still appears, holding -1, false or null. Unknown type codes
            // are skipped.
            if (keyType.equals(DATA_TYPE_ID_STRING)) {
                bundle.putString(keyValue, sharedPrefs.getString(
                        ID_BASE_PERSIST_BUNDLE + storageId + keyValue, null));
            } else if (keyType.equals(DATA_TYPE_ID_LONG)) {
                bundle.putLong(keyValue, sharedPrefs.getLong(
                        ID_BASE_PERSIST_BUNDLE + storageId + keyValue, -1));
            } else if (keyType.equals(DATA_TYPE_ID_INT)) {
                bundle.putInt(keyValue, sharedPrefs.getInt(
                        ID_BASE_PERSIST_BUNDLE + storageId + keyValue, -1));
            } else if (keyType.equals(DATA_TYPE_ID_BOOLEAN)) {
                bundle.putBoolean(keyValue, sharedPrefs.getBoolean(
                        ID_BASE_PERSIST_BUNDLE + storageId + keyValue, false));
            } else if (keyType.equals(DATA_TYPE_ID_FLOAT)) {
                bundle.putFloat(keyValue, sharedPrefs.getFloat(
                        ID_BASE_PERSIST_BUNDLE + storageId + keyValue, -1));
            }
        }
        return bundle;
    }

    /**
     * Retrieves a persisted ContentValues from a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     * @return - Returns the ContentValues instance if found else returns null
     */
    public static ContentValues getPersistedContentValues(Context appContext, String storageId) {
        ContentValues contentValues = null;
        // Check if the context or the storage ID is null
        if (appContext == null || Util.isEmpty(storageId)) {
            return contentValues;
        }

        SharedPreferences lSharedPrefs = appContext.getSharedPreferences(getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        Map<String, String> entryMap = getContentValuesEntryMap(storageId, lSharedPrefs);

        if (entryMap == null) {
            return contentValues;
        }

        contentValues = new ContentValues(entryMap.size());
        Iterator<Map.Entry<String, String>> entrySet = entryMap.entrySet().iterator();

        // Iterates through all the keys
        while (entrySet.hasNext()) {
            Map.Entry<String, String> entryPair = entrySet.next();
            String key = entryPair.getKey();
            String value = entryPair.getValue();

            // Associate the right kind of value based on the type to the key
            if (value.equals(DATA_TYPE_ID_STRING)) {
                contentValues.put(key, lSharedPrefs.getString(ID_BASE_PERSIST_CONTENTVALUES + storageId + key, null));
            } else if (value.equals(DATA_TYPE_ID_LONG)) {
                contentValues.put(key, lSharedPrefs.getLong(ID_BASE_PERSIST_CONTENTVALUES + storageId + key, -1));
            } else if (value.equals(DATA_TYPE_ID_INT)) {
                contentValues.put(key, lSharedPrefs.getInt(ID_BASE_PERSIST_CONTENTVALUES + storageId + key, -1));
            } else if (value.equals(DATA_TYPE_ID_BOOLEAN)) {
                contentValues.put(key, lSharedPrefs.getBoolean(ID_BASE_PERSIST_CONTENTVALUES + storageId + key, false));
            } else if (value.equals(DATA_TYPE_ID_FLOAT)) {
                contentValues.put(key, lSharedPrefs.getFloat(ID_BASE_PERSIST_CONTENTVALUES + storageId + key, -1));
            }
        }

        return contentValues;
    }

    /**
     * Deletes a persisted bundle from a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     */
    public static void deletePersistedBundle(Context appContext,
            String storageId) {
        // # Check: empty
        if ((appContext == null) || Util.isEmpty(storageId)) {
            return;
        }
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        Map<String, String> entryMap = getBundleEntryMap(storageId, sharedPrefs);

        // # Check: none
        if (entryMap == null) {
            return;
        }

        // Only keys recorded in the names list are removed. Removal is committed synchronously so
        // the result can be logged, unlike the persist methods, which use apply().
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        // # Loop through all names and remove them
        Iterator<String> entryKeys = entryMap.keySet().iterator();
        while (entryKeys.hasNext()) {
            String key = entryKeys.next();
            sharedPrefsEditor.remove(ID_BASE_PERSIST_BUNDLE + storageId + key);
        }
        // Remove the names
        sharedPrefsEditor.remove(ID_BASE_PERSIST_BUNDLE + ID_BASE_BUNDLE_NAMES + storageId);
        // # Commit to storage
        boolean isCommitSuccess = sharedPrefsEditor.commit();
        if ((Log.sLogLevel <= Log.VERBOSE) && isCommitSuccess) {
            Log.v(TAG, "Deleted persisted bundle");
        }
        if (!isCommitSuccess && (Log.sLogLevel <= Log.ERROR)) {
            Log.e(TAG, "Couldn't delete persisted bundle. Commit failed");
        }
    }

    /**
     * Deletes a persisted ContentValues from a persisted shared preference storage
     * @param appContext - Context. Cannot be null
     * @param storageId - Storage ID unique to a given bundle. Example - Bucket-123. Cannot be null or empty.
     */
    public static void deletePersistedContentValues(Context appContext, String storageId) {
        // Checks if context or storage ID is null
        if (appContext == null || Util.isEmpty(storageId)) {
            return;
        }
        SharedPreferences lSharedPrefs = appContext.getSharedPreferences(getSharedPrefsId(appContext), Context.MODE_PRIVATE);
        Map<String, String> lEntryMap = getContentValuesEntryMap(storageId, lSharedPrefs);

        // Return if context value map is invalid
        if (lEntryMap == null) {
            return;
        }

        SharedPreferences.Editor lEditor = lSharedPrefs.edit();
        Iterator<String> lEntryKeys = lEntryMap.keySet().iterator();

        // Iterate through all the names in content values
        while (lEntryKeys.hasNext()) {
            String lKey = lEntryKeys.next();
            lEditor.remove(ID_BASE_PERSIST_CONTENTVALUES + storageId + lKey);
        }

        // Remove the name
        lEditor.remove(ID_BASE_PERSIST_CONTENTVALUES + ID_BASE_CONTENTVALUES_NAMES + storageId);
        boolean isCommitSuccess = lEditor.commit();
        if ((Log.sLogLevel <= Log.VERBOSE) && isCommitSuccess) {
            Log.v(TAG, "Deleted persisted ContentValues");
        }
        if (!isCommitSuccess && (Log.sLogLevel <= Log.ERROR)) {
            Log.e(TAG, "Couldn't delete persisted ContentValues. Commit failed");
        }
    }

    /**
    * Copies a file from source to destination. Caller is responsible for closing the streams.
    * Deprecated.
    * @param pInputLocation Source input stream pointing to the file to be read.
    * @param pOutputLocation Destination output stream pointed to the file to write to.
    * @throws IOException Throws IOException if there's a issue with reading or writing to the streams
    */
    @Deprecated
    public static void copyFile(InputStream pInputLocation, OutputStream pOutputLocation) throws IOException {

        // Copies in 8192-byte chunks, and neither stream is closed. An IOException propagates,
        // while a NullPointerException from a null stream is only logged.
        byte[] buffer = new byte[8192];
        try {
            // The while loop continues until the end of the input stream is reached, indicated by -1
            for (int data = pInputLocation.read(buffer, 0, buffer.length); data != -1;
                    data = pInputLocation.read(buffer, 0, buffer.length)) {
                pOutputLocation.write(buffer, 0, data);
                buffer = new byte[8192];
            }
            pOutputLocation.flush();
        } catch (NullPointerException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error reading file from input location/writing to file location", e);
            }
        }
    }

    private static Map<String, String> getBundleEntryMap(String pStorageId,
    SharedPreferences pSharedPrefs) {
        String lNames = pSharedPrefs.getString(ID_BASE_PERSIST_BUNDLE + ID_BASE_BUNDLE_NAMES
            + pStorageId, null);
        // A names string that is empty or "null" means nothing is persisted under this ID.
        return (Util.isEmpty(lNames) ? null : Util.stringToEntryMap(lNames));
    }

    private static Map<String, String> getContentValuesEntryMap(String storageId,
                                                                SharedPreferences sharedPrefs) {
        String names = sharedPrefs.getString(ID_BASE_PERSIST_CONTENTVALUES + ID_BASE_CONTENTVALUES_NAMES + storageId,
                                             null);
        return (Util.isEmpty(names) ? null : Util.stringToEntryMap(names));
    }

    /**
     * Writes a key value pair to a shared preference storage by using the type information of the value
     * @param sharedPrefsEditor - Storage Editor to be used to write to the storage
     * @param prefId - ID to identify the given entry in the storage
     * @param value - given value
     * @param entryKey - key value to the given value
     * @param entryMap - Map to keep track of the type information of every kv pair
     */
    private static void writeToSharedPreference(SharedPreferences.Editor sharedPrefsEditor, String prefId, Object value,
                                                String entryKey, Map<String, String> entryMap) {
        // Write the values only for types that are supported
        if (value instanceof String) {
            sharedPrefsEditor.putString(prefId, (String)value);
            entryMap.put(entryKey, DATA_TYPE_ID_STRING);
        } else if (value instanceof Long) {
            sharedPrefsEditor.putLong(prefId, (Long)value);
            entryMap.put(entryKey, DATA_TYPE_ID_LONG);
        } else if (value instanceof Integer) {
            sharedPrefsEditor.putInt(prefId, (Integer)value);
            entryMap.put(entryKey, DATA_TYPE_ID_INT);
        } else if (value instanceof Boolean) {
            sharedPrefsEditor.putBoolean(prefId, (Boolean)value);
            entryMap.put(entryKey, DATA_TYPE_ID_BOOLEAN);
        } else if (value instanceof Float) {
            sharedPrefsEditor.putFloat(prefId, (Float)value);
            entryMap.put(entryKey, DATA_TYPE_ID_FLOAT);
        } else if (value == null) {
            // A null value removes the stored preference but leaves any earlier type code for this
            // key in entryMap. A later read of that key then returns the type's default (-1, false
            // or null). Other types, such as Double, are neither written nor listed.
            sharedPrefsEditor.remove(prefId);
        }

        // Log the entry if verbose logging is enabled.
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "Persisted item. Key: " + entryKey + " value: " + value);
        }
    }

    /**
     * @param pBytes arrays of bytes
     * @return array of bytes in which input arrays are concatenated
     */
    public static byte[] concat(byte[]... pBytes) {
        // get total length
        int lLength = 0;
        // A null array among pBytes throws, and no arrays give an empty result. Example:
        // concat({1, 2}, {3}) gives {1, 2, 3}.
        for (byte[] lByte : pBytes) {
            lLength = lLength + lByte.length;
        }
        // Create Buffer for concat bytes
        byte[] lConcatBytes = new byte[lLength];
        int lMarker = 0;
        for (byte[] lByte : pBytes) {
            System.arraycopy(lByte, 0, lConcatBytes, lMarker, lByte.length);
            lMarker = lMarker + lByte.length;
        }
        return lConcatBytes;
    }

    /**
     * Converts a map entry kv pair (implemented as a string) to a hashmap
     * @param pNames - Persisted string which has the kv pairs
     * @return Returns the hashmap if the parsing was successful else returns null
     */
    public static HashMap<String, String> stringToEntryMap(String pNames) {
        // Parses "<type><178><key>" records joined by char 177: "S<178>name<177>L<178>ts" gives
        // {name=S, ts=L}. Empty input gives null. StringTokenizer merges adjacent delimiters, so
        // empty records vanish, and a record without a key is skipped by the catch below.
        HashMap<String, String> lEntryMap = null;

        // # Check: empty
        if (Util.isEmpty(pNames)) {
            return null;
        }

        // Split the main string based on the record separator into tokens
        StringTokenizer lTokenizer = new StringTokenizer(pNames,
            Character.valueOf(RECORD_SEPERATOR).toString());
        lEntryMap = new HashMap<>(lTokenizer.countTokens());

        while (lTokenizer.hasMoreTokens()) {
            try {
                // For every token a type separate separates the value (type) and the actual key
                // <value type><delimiter><actual key>
                StringTokenizer lTypeTokenizer = new StringTokenizer(
                    lTokenizer.nextToken(), Character.valueOf(TYPE_SEPERATOR)
                        .toString());
                String lValue = lTypeTokenizer.nextToken();
                // The key ends at the next char 178; anything after a second one is ignored.
                String lKey = lTypeTokenizer.nextToken();
                // Input it into the Entry Map
                lEntryMap.put(lKey, lValue);
            } catch (NoSuchElementException ilgEx) {
                // malformed entry, skip it
            }
        }
        return lEntryMap;
    }

    /**
     * Converts a map to a string (NotSynchronized)
     * @param pEntryMap
     * @return Returns the string representation of the hashmap according to the following format:
     *  <value type><delimiter><actual key>{<delimiter between entries>...<value type><delimiter><actual key>}
     */
    public static String entryMapToString(Map<String, String> pEntryMap) {
        // Null gives null. An empty map gives "", which getBundleEntryMap reads back as absent.
        // Record order follows the map's iteration order.
        String ret = null;
        if (pEntryMap == null) {
            return ret;
        }
        StringBuilder lEntries = new StringBuilder(500);
        // Loop through all values in the hash map
        Iterator<Map.Entry<String, String>> lEntriesInterator = pEntryMap
                .entrySet().iterator();
        while (lEntriesInterator.hasNext()) {
            Map.Entry<String, String> lEntrie = lEntriesInterator.next();
            // Pack it into the string builder and add the record
            // This way we can just pass the delimiter
            lEntries.append(lEntrie.getValue()).append(TYPE_SEPERATOR)
                    .append(lEntrie.getKey());
            if (lEntriesInterator.hasNext()) {
                lEntries.append(RECORD_SEPERATOR);
            }
        }
        ret = lEntries.toString();
        return ret;
    }

    /**
     * Converts a vector to a string
     * @param pVector - Vector to convert (Synchronized)
     * @return Returns the string representation in which the vector's values are separated by the delimiter
     */
    public static String entryVectorToString(Vector<String> pVector) {
        String ret = null;
        // A null or empty vector gives null, while stringToEntryVector returns an empty vector for
        // empty input.
        if (Util.isEmpty(pVector)) {
            return ret;
        }
        StringBuilder lEntries = new StringBuilder(200);
        Enumeration<String> lElements = pVector.elements();
        while (lElements.hasMoreElements()) {
            lEntries.append(lElements.nextElement());
            if (lElements.hasMoreElements()) {
                lEntries.append(RECORD_SEPERATOR);
            }
        }
        ret = lEntries.toString();
        return ret;
    }

    /**
     * Converts a given string vector to a Vector of String
     * @param pString - String to convert
     * @return Returns the new Vector of Strings where the elements are separated using the delimiter
     */
    public static Vector<String> stringToEntryVector(String pString) {
        Vector<String> lVector = null;

        // Empty input gives an empty vector, not null. Empty elements do not survive a round trip:
        // "a<177><177>b" reads back as [a, b].
        if (Util.isEmpty(pString)) {
            return new Vector<String>(5);
        }
        StringTokenizer lTokenizer = new StringTokenizer(pString,
                Character.valueOf(RECORD_SEPERATOR).toString());
        lVector = new Vector<String>(lTokenizer.countTokens());
        while (lTokenizer.hasMoreTokens()) {
            lVector.add(lTokenizer.nextToken());
        }
        return lVector;
    }

    /** SHARED PREFS GENERIC LIST/INTERCHANGEABLE STORAGE FUNCTIONS */

    /**
     * Stores an objectArray into SharedPrefs
     * @param pKey - Key associated with the Object Array
     * @param pData - Data to be stored
     * @param pSharedPrefsEdit - Editor used to make the changes to the SharedPrefs storage
     * Note: One has to call {@link SharedPreferences#edit()} and {@link SharedPreferences.Editor#commit()} while using this function. This makes it possible to write a set of Objects at once
     * Known Limitations:
     * Does not handle circular references. Handle it manually using {@link Util#removeObjectArray(String, SharedPreferences, android.content.SharedPreferences.Editor)}
     */
    public static void storeObjectArray(String pKey, Object[] pData, SharedPreferences.Editor pSharedPrefsEdit) {
        // Check for NULLs
        if (pSharedPrefsEdit == null) {
            return;
        }
        // Handle empty
        if (Util.isEmpty(pData)) {
            // Empty input removes only the length key, which is enough for retrieveObjectArray to
            // return null.
            pSharedPrefsEdit.remove(pKey + "length");
            return;
        }
        // Layout for key "tags" holding two items: "tags" holds the array marker, "tagslength"
        // holds 2, and the items go to "tags0" and "tags1". A nested container uses its item key
        // ("tags1") as its own key. Items of unsupported types write nothing for their index.
        // Nothing is saved until the caller commits.
        pSharedPrefsEdit.putString(pKey, PERSISTANCE_MARKER_OBJECT_ARR);
        pSharedPrefsEdit.putInt(pKey + "length", pData.length);

        // Persists the objects in the array with their array indices as keys
        for (int i = 0; i < pData.length; i++) {
            if (pData[i] instanceof String) {
                pSharedPrefsEdit.putString(pKey + i, (String) pData[i]);
            } else if (pData[i] instanceof Boolean) {
                pSharedPrefsEdit.putBoolean(pKey + i, (Boolean) pData[i]);
            } else if (pData[i] instanceof Integer) {
                pSharedPrefsEdit.putInt(pKey + i, (Integer) pData[i]);
            } else if (pData[i] instanceof Long) {
                pSharedPrefsEdit.putLong(pKey + i, (Long) pData[i]);
            } else if (pData[i] instanceof Float) {
                pSharedPrefsEdit.putFloat(pKey + i, (Float) pData[i]);
            } else if (pData[i] instanceof Object[]) {
                storeObjectArray(pKey + i, (Object[]) pData[i], pSharedPrefsEdit);
            } else if (pData[i] instanceof Vector) {
                storeVector(pKey + i, (Vector<?>) pData[i], pSharedPrefsEdit);
            } else if (pData[i] instanceof HashMap) {
                storeHashMap(pKey + i, (HashMap<?, ?>) pData[i], pSharedPrefsEdit);
            } else if (pData[i] == null) {
                pSharedPrefsEdit.remove(pKey + i);
            }
        }
    }

    /**
     * Stores an HashMap into SharedPrefs
     * @param pKey - Key associated with the HashMap
     * @param pData - Data to be stored
     * @param pSharedPrefsEdit - Editor used to make the changes to the SharedPrefs storage
     * Note: One has to call {@link SharedPreferences#edit()} and {@link SharedPreferences.Editor#commit()} while using this function. This makes it possible to write a set of Objects at once
     * Known Limitations:
     * Does not handle circular references. Handle it manually using {@link Util#removeHashMap(String, SharedPreferences, android.content.SharedPreferences.Editor)}
     */
    public static void storeHashMap(String pKey, HashMap<?, ?> pData, SharedPreferences.Editor pSharedPrefsEdit) {
        // Check for NULLs
        if (pSharedPrefsEdit == null) {
            return;
        }
        // Handle empty
        if (Util.isEmpty(pData)) {
            pSharedPrefsEdit.remove(pKey + "length");
            return;
        }
        // Layout for key "m": "m" holds the map marker and "mlength" the entry count. Entry i is
        // split into "%KEY%m" + i and "%VAL%m" + i, numbered in the map's iteration order.
        pSharedPrefsEdit.putString(pKey, PERSISTANCE_MARKER_HASH_MAP);
        pSharedPrefsEdit.putInt(pKey + "length", pData.size());
        @SuppressWarnings("rawtypes")
        Iterator lEntriesIterator = pData.entrySet().iterator();

        int i = 0;
        // Persists every K/V pair in the HashMap in the format <Key Marker>+<Array Index> for keys and <Value Marker>+<Array Index>
        while (lEntriesIterator.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry lEntry = (Map.Entry) lEntriesIterator.next();

            // Extract the K/V pair and place it into their respective shared prefs entries depending on their object types
            Object lHashKey = lEntry.getKey();
            Object lValue = lEntry.getValue();

            if (lHashKey instanceof String) {
                pSharedPrefsEdit.putString(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (String) lHashKey);
            } else if (lHashKey instanceof Boolean) {
                pSharedPrefsEdit.putBoolean(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Boolean) lHashKey);
            } else if (lHashKey instanceof Integer) {
                pSharedPrefsEdit.putInt(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Integer) lHashKey);
            } else if (lHashKey instanceof Long) {
                pSharedPrefsEdit.putLong(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Long) lHashKey);
            } else if (lHashKey instanceof Float) {
                pSharedPrefsEdit.putFloat(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Float) lHashKey);
            } else if (lHashKey instanceof HashMap) {
                storeHashMap(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (HashMap<?, ?>) lHashKey, pSharedPrefsEdit);
            } else if (lHashKey instanceof Vector) {
                storeVector(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Vector<?>) lHashKey, pSharedPrefsEdit);
            } else if (lHashKey instanceof Object[]) {
                storeObjectArray(PERSISTANCE_HASH_KEY_MARKER + pKey + i, (Object[]) lHashKey, pSharedPrefsEdit);
            } else if (lHashKey == null) {
                pSharedPrefsEdit.remove(PERSISTANCE_HASH_KEY_MARKER + pKey + i);
            }

            if (lValue instanceof String) {
                pSharedPrefsEdit.putString(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (String) lValue);
            } else if (lValue instanceof Boolean) {
                pSharedPrefsEdit.putBoolean(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Boolean) lValue);
            } else if (lValue instanceof Integer) {
                pSharedPrefsEdit.putInt(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Integer) lValue);
            } else if (lValue instanceof Long) {
                pSharedPrefsEdit.putLong(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Long) lValue);
            } else if (lValue instanceof Float) {
                pSharedPrefsEdit.putFloat(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Float) lValue);
            } else if (lValue instanceof HashMap) {
                storeHashMap(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (HashMap<?, ?>) lValue, pSharedPrefsEdit);
            } else if (lValue instanceof Object[]) {
                storeObjectArray(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Object[]) lValue, pSharedPrefsEdit);
            } else if (lValue instanceof Vector) {
                storeVector(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, (Vector<?>) lValue, pSharedPrefsEdit);
            } else if (lValue == null) {
                pSharedPrefsEdit.remove(PERSISTANCE_HASH_VALUE_MARKER + pKey + i);
            }
            i++;
        }
    }

    /**
     * Stores an Vector into SharedPrefs
     * @param pKey - Key associated with the Vector
     * @param pData - Data to be stored
     * @param pSharedPrefsEdit - Editor used to make the changes to the SharedPrefs storage
     * Note: One has to call {@link SharedPreferences#edit()} and {@link SharedPreferences.Editor#commit()} while using this function. This makes it possible to write a set of Objects at once
     * Known Limitations:
     * Does not handle circular references. Handle it manually using {@link Util#removeVector(String, SharedPreferences, android.content.SharedPreferences.Editor)}
     */
    public static void storeVector(String pKey, Vector<?> pData, SharedPreferences.Editor pSharedPrefsEdit) {
        // Check for NULLs
        if (pSharedPrefsEdit == null) {
            return;
        }
        // Handle empty
        if (Util.isEmpty(pData)) {
            pSharedPrefsEdit.remove(pKey + "length");
            return;
        }
        // Same layout as storeObjectArray: marker at pKey, count at pKey + "length", items at pKey
        // + index.
        pSharedPrefsEdit.putString(pKey, PERSISTANCE_MARKER_VECTOR);
        pSharedPrefsEdit.putInt(pKey + "length", pData.size());

        // Persists the objects in the vector with their array indices as keys
        for (int i = 0; i < pData.size(); i++) {
            if (pData.elementAt(i) instanceof String) {
                pSharedPrefsEdit.putString(pKey + i, (String) pData.elementAt(i));
            } else if (pData.elementAt(i) instanceof Boolean) {
                pSharedPrefsEdit.putBoolean(pKey + i, (Boolean) pData.elementAt(i));
            } else if (pData.elementAt(i) instanceof Integer) {
                pSharedPrefsEdit.putInt(pKey + i, (Integer) pData.elementAt(i));
            } else if (pData.elementAt(i) instanceof Long) {
                pSharedPrefsEdit.putLong(pKey + i, (Long) pData.elementAt(i));
            } else if (pData.elementAt(i) instanceof Float) {
                pSharedPrefsEdit.putFloat(pKey + i, (Float) pData.elementAt(i));
            } else if (pData.elementAt(i) instanceof Vector) {
                storeVector(pKey + i, (Vector<?>) pData.elementAt(i), pSharedPrefsEdit);
            } else if (pData.elementAt(i) instanceof Object[]) {
                storeObjectArray(pKey + i, (Object[]) pData.elementAt(i), pSharedPrefsEdit);
            } else if (pData.elementAt(i) instanceof HashMap) {
                storeHashMap(pKey + i, (HashMap<?, ?>) pData.elementAt(i), pSharedPrefsEdit);
            } else if (pData.elementAt(i) == null) {
                pSharedPrefsEdit.remove(pKey + i);
            }
        }
    }

    /**
     * Retrieves an Object Array from SharedPrefs. Known limitations: Does not handle nulls
     * @param pKey - Key associated with the Object Array
     * @param pSharedPrefs - Shared preference storage to look for the object array
     * @return - Returns an Object Array if found. If not returns null
     */
    public static Object[] retrieveObjectArray(String pKey, SharedPreferences pSharedPrefs) {
        // Check if the marker exists for the given key
        int lLength = pSharedPrefs.getInt(pKey + "length", -1);

        // The length key alone decides presence, with -1 as the absent sentinel. getInt throws
        // ClassCastException when that key holds a non-int, and the catch turns that into null.
        if (lLength == -1) {
            return null;
        }

        Object[] lData;
        try {
            lData = new Object[lLength];

            // Takes one snapshot of all preferences; nested containers take their own.
            Map<String, ?> lPrefsMap = pSharedPrefs.getAll();
            for (int i = 0; i < lLength; i++) {
                Object lValue = lPrefsMap.get(pKey + i);
                if (lValue != null) {
                    // A stored string equal to a marker is read as a nested container, so such
                    // strings cannot be kept as plain items. Missing items stay null at their
                    // index.
                    if (PERSISTANCE_MARKER_VECTOR.equals(lValue)) {
                        lData[i] = retrieveVector(pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_OBJECT_ARR.equals(lValue)) {
                        lData[i] = retrieveObjectArray(pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_HASH_MAP.equals(lValue)) {
                        lData[i] = retrieveHashMap(pKey + i, pSharedPrefs);
                    } else {
                        lData[i] = lValue;
                    }
                }
            }
        } catch (ClassCastException e) {
            return null;
        }
        return lData;
    }

    /**
     * Retrieves an HashMap from SharedPrefs. Known limitations: Does not handle nulls
     * @param pKey - Key associated with the HashMap
     * @param pSharedPrefs - Shared preference storage to look for the object array
     * @return - Returns an HashMap if found. If not returns null
     */
    public static HashMap<?, ?> retrieveHashMap(String pKey, SharedPreferences pSharedPrefs) {
        // Check if the marker exists for the given key
        int lLength = pSharedPrefs.getInt(pKey + "length", -1);

        if (lLength == -1) {
            return null;
        }

        HashMap<Object, Object> lMap;
        try {
            lMap = new HashMap<>(lLength);

            Map<String, ?> lPrefsMap = pSharedPrefs.getAll();
            for (int i = 0; i < lLength; i++) {
                Object lHashKey = lPrefsMap.get(PERSISTANCE_HASH_KEY_MARKER + pKey + i);
                Object lHashValue = lPrefsMap.get(PERSISTANCE_HASH_VALUE_MARKER + pKey + i);
                Object lKey = null;
                Object lValue = null;

                if (lHashKey != null) {
                    if (PERSISTANCE_MARKER_VECTOR.equals(lHashKey)) {
                        lKey = retrieveVector(PERSISTANCE_HASH_KEY_MARKER + pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_OBJECT_ARR.equals(lHashKey)) {
                        lKey = retrieveObjectArray(PERSISTANCE_HASH_KEY_MARKER + pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_HASH_MAP.equals(lHashKey)) {
                        lKey = retrieveHashMap(PERSISTANCE_HASH_KEY_MARKER + pKey + i, pSharedPrefs);
                    } else {
                        lKey = lHashKey;
                    }
                }

                if (lHashValue != null) {
                    if (PERSISTANCE_MARKER_VECTOR.equals(lHashValue)) {
                        lValue = retrieveVector(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_OBJECT_ARR.equals(lHashValue)) {
                        lValue = retrieveObjectArray(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, pSharedPrefs);
                    } else if (PERSISTANCE_MARKER_HASH_MAP.equals(lHashValue)) {
                        lValue = retrieveHashMap(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, pSharedPrefs);
                    } else {
                        lValue = lHashValue;
                    }
                }

                // HashMap accepts null, so an index with neither key nor value stored adds a
                // null-to-null entry. Equal keys collapse to the last one read.
                lMap.put(lKey, lValue);
            }
        } catch (ClassCastException e) {
            return null;
        }
        return lMap;
    }

    /**
     * Retrieves an Vector from SharedPrefs. Known limitations: Does not handle nulls
     * @param pKey - Key associated with the Vector
     * @param pSharedPrefs - Shared preference storage to look for the object array
     * @return - Returns an Vector if found. If not returns null
     */
    public static Vector<?> retrieveVector(String pKey, SharedPreferences pSharedPrefs) {
        // Check if the marker exists for the given key
        int lLength = pSharedPrefs.getInt(pKey + "length", -1);

        if (lLength == -1) {
            return null;
        }

        Vector<Object> lVector;
        try {
            lVector = new Vector<>(lLength);

            Map<String, ?> lPrefsMap = pSharedPrefs.getAll();
            for (int i = 0; i < lLength; i++) {
                Object lValue = lPrefsMap.get(pKey + i);
                // Unlike retrieveObjectArray, missing items are skipped rather than kept as null,
                // so later items move down one index.
                if (lValue != null) {
                    if (PERSISTANCE_MARKER_VECTOR.equals(lValue)) {
                        lVector.addElement(retrieveVector(pKey + i, pSharedPrefs));
                    } else if (PERSISTANCE_MARKER_OBJECT_ARR.equals(lValue)) {
                        lVector.addElement(retrieveObjectArray(pKey + i, pSharedPrefs));
                    } else if (PERSISTANCE_MARKER_HASH_MAP.equals(lValue)) {
                        lVector.addElement(retrieveHashMap(pKey + i, pSharedPrefs));
                    } else {
                        lVector.addElement(lValue);
                    }
                }
            }
        } catch (ClassCastException e) {
            return null;
        }
        return lVector;
    }

    /**
     * Removes all items related with the given key in shared prefs
     * @param pKey - Key of the object array
     * @param pSharedPrefs - Shared Preferences od reference for finding the array elements
     * @param pSharedPrefsEdit - Editable version of the above shared prefs storage
     */
    public static void removeObject(String pKey, SharedPreferences pSharedPrefs,
                                    SharedPreferences.Editor pSharedPrefsEdit) {
        // Check if the marker exists for the given key
        int lLength = pSharedPrefs.getInt(pKey + "length", -1);

        // The length key is removed even when absent. Reads come from pSharedPrefs, so changes
        // still pending in pSharedPrefsEdit are not seen, and nothing is removed until the caller
        // commits.
        pSharedPrefsEdit.remove(pKey + "length");

        if (lLength == -1) {
            return;
        }
        Map<String, ?> lPrefsMap = pSharedPrefs.getAll();
        pSharedPrefsEdit.remove(pKey);
        if (PERSISTANCE_MARKER_HASH_MAP.equals(lPrefsMap.get(pKey))) {
            for (int i = 0; i < lLength; i++) {
                removeSlot(PERSISTANCE_HASH_KEY_MARKER + pKey + i, lPrefsMap, pSharedPrefs, pSharedPrefsEdit);
                removeSlot(PERSISTANCE_HASH_VALUE_MARKER + pKey + i, lPrefsMap, pSharedPrefs, pSharedPrefsEdit);
            }
            return;
        }
        for (int i = 0; i < lLength; i++) {
            Object lValue = lPrefsMap.get(pKey + i);
            pSharedPrefsEdit.remove(pKey + i);
            // Items whose stored value is a container marker are removed recursively under their
            // item key.
            if (PERSISTANCE_MARKER_VECTOR.equals(lValue) || PERSISTANCE_MARKER_OBJECT_ARR.equals(lValue)
                    || PERSISTANCE_MARKER_HASH_MAP.equals(lValue)) {
                removeObject(pKey + i, pSharedPrefs, pSharedPrefsEdit);
            }
        }
    }

    /**
     * Removes all items related with the given key of Vector in shared prefs
     * @param pKey - Key of the vector
     * @param pSharedPrefs - Shared Preferences reference for finding the vector elements
     * @param pSharedPrefsEdit - Editable version of the above shared prefs storage
     */
    private static void removeSlot(String pSlotKey, Map<String, ?> pPrefsMap, SharedPreferences pSharedPrefs,
            SharedPreferences.Editor pSharedPrefsEdit) {
        Object lValue = pPrefsMap.get(pSlotKey);
        pSharedPrefsEdit.remove(pSlotKey);
        if (PERSISTANCE_MARKER_VECTOR.equals(lValue) || PERSISTANCE_MARKER_OBJECT_ARR.equals(lValue)
                || PERSISTANCE_MARKER_HASH_MAP.equals(lValue)) {
            removeObject(pSlotKey, pSharedPrefs, pSharedPrefsEdit);
        }
    }

    public static void removeVector(String pKey, SharedPreferences pSharedPrefs,
            SharedPreferences.Editor pSharedPrefsEdit) {
        removeObject(pKey, pSharedPrefs, pSharedPrefsEdit);
    }

    /**
     * Removes all items related with the given key of an Object Array in shared prefs
     * @param pKey - Key of the Object Array
     * @param pSharedPrefs - Shared Preferences reference for finding the Object Array elements
     * @param pSharedPrefsEdit - Editable version of the above shared prefs storage
     */
    public static void removeObjectArray(String pKey, SharedPreferences pSharedPrefs,
            SharedPreferences.Editor pSharedPrefsEdit) {
        removeObject(pKey, pSharedPrefs, pSharedPrefsEdit);
    }

    /**
     * Removes all items related with the given key of an HashMap in shared prefs
     * @param pKey - Key of the HashMap
     * @param pSharedPrefs - Shared Preferences reference for finding the HashMap elements
     * @param pSharedPrefsEdit - Editable version of the above shared prefs storage
     */
    public static void removeHashMap(String pKey, SharedPreferences pSharedPrefs,
            SharedPreferences.Editor pSharedPrefsEdit) {
        removeObject(pKey, pSharedPrefs, pSharedPrefsEdit);
    }

    /**
     * Converts the value given in dips to pixel values depending on the density of the screen
     * @param pValueInDips - Any double value in DiP format
     * @param pContext - Context of the resource
     * @return Returns the pixel value. Returns -1 when the context is null
     */
    public static double convertDipsToPixels(double pValueInDips, Context pContext) {
        // Logged regardless of Log.sLogLevel. At density 1.5, 10 dp gives 15 px.
        if (pContext == null) {
            Log.e(TAG, "Incoming context is null in convertDipsToPixels");

            return -1;
        }

        // Get the scale factor to convert DiP to px
        final float scale = pContext.getResources().getDisplayMetrics().density;

        // Returns the pixel value
        return (pValueInDips * scale);
    }

    /**
     * Converts the value given in pixels to dip values depending on the density of the screen
     * @param pValueInPixels - Any double value in px format
     * @param pContext - Context of the resource
     * @return Returns the DIP value. Returns -1 when the context is null
     */
    public static double convertPixelsToDips(double pValueInPixels, Context pContext) {
        // At density 1.5, 15 px gives 10 dp.
        if (pContext == null) {
            Log.e(TAG, "Incoming context is null in convertPixelsToDips");

            return -1;
        }

        // Get the scale factor to convert DiP to px
        final float scale = pContext.getResources().getDisplayMetrics().density;

        // Returns the DIP value
        return (pValueInPixels / scale);
    }

    /**
     * Makes the area around view clickable
     * @param ctx the context used to load the padding resources
     * @param parent the parent view
     * @param delegate the delegate that receives the touch events
     * @param topPaddingId the top padding resource id
     * @param bottomPaddingId the bottom padding resource id
     * @param leftPaddingId the left padding resource id
     * @param rightPaddingId the right padding resource id
     * @return the runnable that can assigned to a view.
     */
    public static Runnable getTouchDelegateAction(final Context ctx, final View parent,
            final View delegate, final int topPaddingId, final int bottomPaddingId,
            final int leftPaddingId, final int rightPaddingId) {
        // Run this after layout, for example via parent.post(), so getHitRect sees final bounds.
        // The hit rect is in the coordinates of the delegate's parent, so parent must be that
        // view. A view holds one TouchDelegate, and each run replaces it.
        return new Runnable() {
            @Override
            public void run() {
                Rect touchRect = new Rect();
                delegate.getHitRect(touchRect);

                // Load the prefs in pixels
                final double topPaddingInPixels =
                        ctx.getResources().getDimensionPixelSize(topPaddingId);
                final double bottomPaddingInPixels =
                        ctx.getResources().getDimensionPixelSize(bottomPaddingId);
                final double leftPaddingInPixels =
                        ctx.getResources().getDimensionPixelSize(leftPaddingId);
                final double rightPaddingInPixels =
                        ctx.getResources().getDimensionPixelSize(rightPaddingId);

                // Add padding to all sides. Don't let it produce negative values.
                touchRect.top -= Math.max(0, topPaddingInPixels);
                touchRect.bottom += Math.max(0, bottomPaddingInPixels);
                touchRect.left -= Math.max(0, leftPaddingInPixels);
                touchRect.right += Math.max(0, rightPaddingInPixels);

                // Negative dimensions count as 0, so the area only grows: a hit rect (10, 10, 58,
                // 58) with 8 px on every side becomes (2, 2, 66, 66).
                final TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    /**
     * This method will check the market key from Binary Config.
     * @param appContext application Context.
     * @return true if the building market is set to none (no deep link app), otherwise false.
     */
    public static boolean isNoDeepLinkBuild(Context appContext) {
        String marketID = null;
        try {
            marketID = BinaryConfig.getInstance(appContext).getProperty(
                    BINARY_CONFIG_MARKET_KEY, null);
        } catch (SecurityException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "error on getting the market property from binary config.", e);
            }
        }

        // True only for the exact, case-sensitive value "none". A missing property or a
        // SecurityException gives false.
        return NO_DEEP_LINK_BUILD_MARKET_VALUE.equals(marketID);
    }

    public static String listToString(List<?> pList, char pDivider) {
        // Null or empty gives "". A null element throws at toString().
        String lStringList = "";
        if (!Util.isEmpty(pList)) {
            StringBuilder lElements = new StringBuilder();
            Iterator<?> lIt = pList.iterator();
            while (lIt.hasNext()) {
                lElements.append(lIt.next().toString());
                if (lIt.hasNext()) {
                    lElements.append(pDivider);
                }
            }
            lStringList = lElements.toString();
        }
        return lStringList;
    }

    private static final String UTF8 = "UTF-8";

    public static String streamToString(InputStream pInputStream) {
        return streamToString(pInputStream, UTF8);
    }

    public static String streamToString(InputStream pInputStream, String pEncoding) {
        // "\\A" matches only at the start of input, so one next() returns the whole stream, and an
        // empty stream gives "". Empty or "null" encodings fall back to UTF-8, and an unknown
        // charset name makes Scanner throw IllegalArgumentException. The Scanner is not closed, so
        // the stream stays open for the caller.
        Scanner lScanner = new Scanner(pInputStream, (Util.isEmpty(pEncoding) ? UTF8 : pEncoding)).useDelimiter("\\A");
        return lScanner.hasNext() ? lScanner.next() : "";
    }

    /**
     * Returns true if this method is running in MAIN process
     * @param pContext used to attain RootContext
     * @return
     */
    public static boolean isMainProcess(Context pContext) {
        // The main process is the one whose name equals the package name; a process such as
        // "pkg:remote" gives false. A null list from getRunningAppProcesses counts as not found.
        boolean lResult = false;

        // get App Context
        final Context pAppContet = pContext.getApplicationContext();
        // get Current Process ID
        final long lPid = android.os.Process.myPid();
        // get Active Manager Service
        final ActivityManager lActivityManager = (ActivityManager) pAppContet.getSystemService(
                Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> lRunningProcesses =
                lActivityManager.getRunningAppProcesses();
        // iterate over processes running in system, find current process from pid
        if (!Util.isEmpty(lRunningProcesses)) {
            for (ActivityManager.RunningAppProcessInfo lProcessInfo : lRunningProcesses) {
                // current process found and it is the MAIN Process
                if (lProcessInfo.pid == lPid
                        && pAppContet.getPackageName().equals(lProcessInfo.processName)) {
                    lResult = true;
                    break;
                }
            } // end - loop
        } // end - running process

        return lResult;
    }

    public static long getLongFromByte(byte[] pArray, int pIndex, boolean shouldWrapping) {
        if (shouldWrapping) {
            // Reads 8 bytes big-endian from pIndex. With wrapping, indices run modulo the length:
            // with 10 bytes and pIndex 6, bytes 6..9 and then 0..3 are read. pIndex must not be
            // negative.
            return (long) (0xff & pArray[pIndex % (pArray.length)]) << 56 |
                    (long) (0xff & pArray[(pIndex + 1) % (pArray.length)]) << 48 |
                    (long) (0xff & pArray[(pIndex + 2) % (pArray.length)]) << 40 |
                    (long) (0xff & pArray[(pIndex + 3) % (pArray.length)]) << 32 |
                    (long) (0xff & pArray[(pIndex + 4) % (pArray.length)]) << 24 |
                    (long) (0xff & pArray[(pIndex + 5) % (pArray.length)]) << 16 |
                    (long) (0xff & pArray[(pIndex + 6) % (pArray.length)]) << 8 |
                    (long) (0xff & pArray[(pIndex + 7) % (pArray.length)]);
        }
        // Without wrapping, pIndex + 7 must be inside the array. {0, 0, 0, 0, 0, 0, 1, 0} at index
        // 0 gives 256.
        return   (long) (0xff & pArray[pIndex]) << 56 |
                (long) (0xff & pArray[pIndex + 1]) << 48 |
                (long) (0xff & pArray[pIndex + 2]) << 40 |
                (long) (0xff & pArray[pIndex + 3]) << 32 |
                (long) (0xff & pArray[pIndex + 4]) << 24 |
                (long) (0xff & pArray[pIndex + 5]) << 16 |
                (long) (0xff & pArray[pIndex + 6]) << 8 |
                (long) (0xff & pArray[pIndex + 7]);
    }

    /**
     * Replace or add specified parameter-value pair in the Uri <params>.
     * When incoming original is empty returns null; when param is empty returns the original unchanged
     * @param originalUri
     * @param param Name of parameter name to replace or add
     * @param newValue Replacing or newly adding value
     * @return New Uri
     */
    public static Uri replaceOrAddQueryParameter(Uri originalUri, String param, String newValue) {
        // A null or empty Uri gives null, and an empty or "null" param returns the original. A
        // non-hierarchical Uri makes getQueryParameterNames throw UnsupportedOperationException.
        Uri returnValue = null;
        if (Util.isEmpty(originalUri)) {
            Log.e("Util", "no original Uri");
        } else if (Util.isEmpty(param)) {
            Log.e("Util", "no param");
            returnValue = originalUri;
        } else {
            Uri.Builder uriBuilder = new Uri.Builder().build().buildUpon();
            uriBuilder.scheme(originalUri.getScheme())
                    .authority(originalUri.getAuthority())
                    .path(originalUri.getPath());

            //setup URIBuilder with key-value parameters except the parameter to be replaced.
            Set<String> queryParamsSet = originalUri.getQueryParameterNames();
            Iterator<String> iterator = queryParamsSet.iterator();
            String uriParamName;
            while (iterator.hasNext()) {
                uriParamName = iterator.next();
                if (!param.equals(uriParamName)) {
                    uriBuilder.appendQueryParameter(uriParamName, originalUri.getQueryParameter(uriParamName));
                }
            }
            // An empty or "null" newValue still adds the parameter, with an empty value, and it
            // always goes last.
            String finalNewValue = "";
            if (!Util.isEmpty(newValue)) {
                finalNewValue = newValue;
            }
            //append new key value pair
            uriBuilder.appendQueryParameter(param, finalNewValue);
            returnValue = uriBuilder.build();
        }
        return returnValue;
    }

    /**
     * Returns the index of the first element equal to value, or -1; null matches null.
     */
    public static <T> int contains(T[] array, T value) {
        int i = 0;
        if (!Util.isEmpty(array)) {
            for (T t : array) {
                if ((value != null && t != null && t.equals(value)) ||
                        (value == null && t == null)) {
                    return i;
                }
                i++;
            }
        }

        return -1;
    }
}

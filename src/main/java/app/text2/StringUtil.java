/*
 * Static string helpers built on CharClass's character tests: substring, trim and insert
 * operations that tolerate null, comparisons reduced to -1, 0 or 1, hex packing of color
 * components, lenient number parsing, an expression tokenizer and list sorters. tokenize walks its
 * input once, collecting characters in a local buffer and flushing each finished token into the
 * caller's CStringArray, with operatorChars deciding which characters group into operator tokens.
 * The sorters all hand a Comparator to Collections.sort; sortStrings reads the static
 * caseSensitive flag on every comparison, and sortGroupedRows runs one sort per listed column
 * through RowComparator, each pass grouped by the previous column. Exceptions in
 * parseDoubleLogged, parseIntLogged, RowComparator and sortGroupedRows are passed to D.err rather
 * than thrown.
 */
package app.text2;

import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.D;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.common.TextStyle;

import app.query.VariableSlot;

import app.text.CharClass;

import app.names.TextUtils2;

import app.common.Point2;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public abstract class StringUtil extends CharClass
    implements RunDefs {
  /**
   * Characters tokenize treats as operators; a run of them becomes one token, so "a<=b" yields
   * "a", "<=", "b".
   */
  static String operatorChars = "=!<>+-*/\\%|";
  static char[] scratchA = new char[10];
  static char[] scratchB = new char[10];
  static char[] scratchC = new char[10];
  static CStringArray tokens = new CStringArray();
  static char[] pendingChars = null;
  /**
   * Read by the sortStrings comparator on every comparison; false selects compareIgnoreCase, true
   * selects compareStrings.
   */
  static boolean caseSensitive = false;

  /**
   * Builds the string by repeated concatenation; a count of zero or less gives "".
   */
  public static String repeatChar(char c, int count)
  {
    String s = "";
    for (int i = 0; i < count; i++)
      s = s + c; return s;
  }

  /**
   * A null argument gives 0, the same value as a match at the start, while an absent match gives
   * -1.
   */
  public static int indexOfNullSafe(String s1, String s2)
  {
    if ((s1 == null) || (s2 == null)) return 0;
    return s1.indexOf(s2);
  }

  /**
   * Keeps the smallest index found for any of the characters, e.g. ("a;b,c", ",;") gives 1, and -1
   * when none occurs.
   */
  public static int firstIndexOfAny(String str, String chars) {
    int first = -1;
    for (char ch : chars.toCharArray()) {
      int idx = indexOfChar(str, ch);
      if ((idx >= 0) && ((first < 0) || (idx < first))) first = idx;
    }
    return first;
  }

  /**
   * Returns the last length characters, e.g. ("abcdef", 2) gives "ef"; a string no longer than
   * length comes back unchanged.
   */
  public static String rightSubstring(String str, int length)
  {
    if ((str == null) || (str.length() <= length)) return str;
    int i = str.length() - length;
    str = str.substring(i);
    return str;
  }

  /**
   * trim is placed inside a regex character class, so it must be a character that is literal
   * there; every trailing repeat is removed, e.g. ("a--", '-') gives "a".
   */
  public static String trimTrailingChar(String str, char trim)
  {
    if (str == null) return str;
    String s = "[" + trim + "]+$";
    str = str.replaceAll(s, "");
    return str;
  }

  /**
   * The result starts at the first ch and includes it; null when ch is absent.
   */
  public static String substringFromChar(String str, char ch)
  {
    if (str.indexOf(ch) >= 0)
    {
      str = str.substring(str.indexOf(ch));
      return str;
    }

    return null;
  }

  /**
   * Compares the upper-cased forms; a null on either side gives 1.
   */
  public static int compareIgnoreCase(String a, String b)
  {
    if ((a == null) || (b == null)) return 1;
    int cmp = a.toUpperCase().compareTo(b.toUpperCase());
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  public static boolean notEqualsIgnoreCase(String a, String b)
  {
    if (a.equalsIgnoreCase(b)) return false;
    return true;
  }

  /**
   * The cast keeps only the low 16 bits of charcode.
   */
  public static String insertCharCode(String str, int offset, int charcode)
  {
    str = insertChar(str, offset, (char)charcode);
    return str;
  }

  /**
   * An offset equal to the length gives ""; a larger offset returns str unchanged.
   */
  public static String substringFrom(String str, int offset)
  {
    if ((str != null) && (str.length() >= offset))
    {
      return str.substring(offset);
    }return str;
  }

  /**
   * A null input gives "", unlike trimTrailingChar, which returns null.
   */
  public static String trimLeadingChar(String str, char trimChar) {
    if (str == null) return "";
    String s = "^[" + trimChar + "]+";
    str = str.replaceAll(s, "");
    return str;
  }

  /**
   * seq is used as a regex group, so repeated trailing copies all go, e.g. ("a\r\n\r\n", "\r\n")
   * gives "a".
   */
  public static String trimTrailingSequence(String str, String seq)
  {
    if (str == null) return str;
    str = str.replaceAll("(" + seq + ")+$", "");
    return str;
  }

  public static int compareStrings(String a, String b)
  {
    int cmp = a.compareTo(b);
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  /**
   * Only a match after index 0 cuts the string; the result keeps ch, e.g. ("a/b/c", '/') gives
   * "/c", while a leading or absent ch returns str whole.
   */
  public static String substringFromLastChar(String str, char ch)
  {
    if (str == null) return str;
    int idx = str.lastIndexOf(ch);
    if (idx > 0) str = str.substring(idx);
    return str;
  }

  /**
   * An idx at or past the end leaves the string as it is.
   */
  public static String removeCharAt(String str, int idx)
  {
    if ((str != null) && (str.length() > idx))
    {
      str = str.substring(0, idx) + str.substring(idx + 1);
    }return str;
  }

  public static String left(String str, int count)
  {
    if ((str != null) && (str.length() > count))
      str = str.substring(0, count);
    return str;
  }

  /**
   * If the range runs past the end, the whole doc is returned rather than a shorter piece.
   */
  public static String substringRange(String doc, int fromX, int length)
  {
    if ((doc != null) && (doc.length() >= fromX + length))
    {
      return doc.substring(fromX, fromX + length);
    }return doc;
  }

  public static String trimLeadingSequence(String str, String seq) {
    if (str == null) return "";
    String s = "^(" + seq + ")+";
    str = str.replaceAll(s, "");
    return str;
  }

  public static String formatInt(String fmt, int val)
  {
    return String.format(fmt, new Object[] { Integer.valueOf(val) });
  }

  public static int length(String str)
  {
    return str.length();
  }

  /**
   * Returns true only when the directory was created by this call; an existing directory also
   * gives false.
   */
  public static boolean ensureDirectory(String dirName) {
    boolean success = false;
    File dir = new File(dirName);
    if (!dir.exists())
    {
      success = dir.mkdirs();
    }

    return success;
  }

  /**
   * When length is not smaller than the string (or str is null) the result is ""; otherwise e.g.
   * ("abcdef", 2, 2) gives "abef" and ("abcdef", 4, 3) clips at the end to "abcd".
   */
  public static String removeRange(String str, int fromIdx, int length)
  {
    if ((str != null) && (str.length() > length))
    {
      int endIdx;
      if ((endIdx = fromIdx + length) >= str.length())
      {
        str = str.substring(0, fromIdx);
      }
      else if (fromIdx == 0)
      {
        str = str.substring(length);
      }
      else
      {
        str = str.substring(0, fromIdx) + str.substring(endIdx);
      }
    }
    else str = "";
    return str;
  }

  /**
   * Returns the array's own spelling of the match, or null when none equals it ignoring case.
   */
  public static String findIgnoreCase(String[] arr, String match) {
    String str = null;
    int num = arr.length;
    for (int i = 0; i < num; i++)
    {
      if (match.equalsIgnoreCase(arr[i])) 
	return arr[i];
    }

    return str;
  }

  /**
   * A null string gives 0; an absent ch gives -1.
   */
  public static int lastIndexOfChar(String str, char ch)
  {
    if (str == null) return 0;
    return str.lastIndexOf(ch);
  }

  public static String setCharAt(String s, int idx, char ch)
  {
    StringBuilder sb = new StringBuilder(s);
    sb.setCharAt(idx, ch);
    return sb.toString();
  }

  /**
   * String.split drops trailing empty pieces, so "a,b,," splits into just "a" and "b".
   */
  public static CStringArray splitByChar(String s, char ch)
  {
    String regexp = "[" + ch + "]";
    String[] arr = s.split(regexp);
    return new CStringArray(arr);
  }

  public static char[] toCharArray(String s) {
    return s.toCharArray();
  }

  /**
   * Throws on an empty string, since substring(1) is past its end.
   */
  public static String dropFirst(String s)
  {
    s = s.substring(1);
    return s;
  }

  public static int indexOfChar(String str, char ch)
  {
    return str.indexOf(ch);
  }

  /**
   * Packs the values as bytes, high to low: blue=0x12, green=0x34, red=0x56 gives 0x123456. A value
   * outside 0..255 becomes "00" in padTwoDigits.
   */
  public static long combineHexToLong(int red, int green, int blue)
  {
    String blueHex = padTwoDigits(Integer.toHexString(blue));
    String greenHex = padTwoDigits(Integer.toHexString(green));
    String redHex = padTwoDigits(Integer.toHexString(red));
    String s = blueHex + greenHex + redHex;
    // At most six hex digits come from three padded parts, so the value always fits in a long.
    return Long.parseLong(s, 16);
  }

  /**
   * A string shorter than count counts as different; otherwise only the first count characters are
   * compared, ignoring case.
   */
  public static boolean regionNotEqualsIgnoreCase(String a, String b, int count)
  {
    if ((a.length() < count) || (b.length() < count)) return true;
    a = a.substring(0, count);
    b = b.substring(0, count);
    if (!a.equalsIgnoreCase(b)) return true;
    return false;
  }

  /**
   * Walks back over whitespace and zero-width spaces; the increment turns the last kept index into
   * an exclusive end, so an all-blank string gives "".
   */
  public static String trimTrailingWhitespace(String str)
  {
    if (str == null) return "";
    int idx = str.length() - 1;
    // 8203 is the zero-width space
    while ((idx >= 0) && (
      (Character.isWhitespace(str.charAt(idx))) || (str.charAt(idx) == 8203)))
    {
      idx--;
    }
    idx++;
    str = str.substring(0, idx);
    return str;
  }

  /**
   * Delegates to indexOfFrom, so a null str gives 0.
   */
  public static int indexOfCharFrom(String str, char ch, int fromX)
  {
    String bStr = "" + ch;
    return indexOfFrom(str, bStr, fromX);
  }

  public static int indexOfFrom(String str, String sub, int fromIndex)
  {
    if ((str == null) || (sub == null)) return 0;
    return str.indexOf(sub, fromIndex);
  }

  /**
   * Unlike trimTrailingWhitespace, a null str is not accepted here because length() is called on
   * it.
   */
  public static String trimLeadingWhitespace(String str)
  {
    int idx = 0;
    while ((idx < str.length()) && 
      ((Character.isWhitespace(str.charAt(idx))) || (str.charAt(idx) == 8203)))
    {
      idx++;
    }
    str = str.substring(idx);
    return str;
  }

  /**
   * Casts every element to VariableSlot and returns the first whose key equals name ignoring case,
   * or null.
   */
  private static VariableSlot findNamedEntry(Object[] entries, String name)
  {
    int count = entries.length;
    for (int i = 0; i < count; i++)
    {
      VariableSlot entry = (VariableSlot)entries[i];
      if (name.equalsIgnoreCase(entry.key))
      {
        return entry;
      }
    }

    return null;
  }

  /**
   * Gives "" when nothing matches, where findIgnoreCase gives null; each element is cast to
   * String.
   */
  private static String findStringIgnoreCase(Object[] objs, String key)
  {
    String str = "";
    for (Object o : objs) {
      if (key.equalsIgnoreCase((String)o))
        return o.toString();
    }
    return str;
  }

  public static String insertChar(String document, int offset, char ch)
  {
    String s = "" + ch;
    return insertString(document, offset, s);
  }

  public static boolean isDigit(int ch)
  {
    return Character.isDigit(ch);
  }

  /**
   * Null doc counts as "" and empty text returns doc unchanged; e.g. ("abc", 1, "X") gives "aXbc",
   * offset 0 prepends, and an offset at or past the end appends, as ("abc", 5, "X") gives "abcX".
   */
  public static String insertString(String doc, int offset, String text)
  {
    String rest = "";
    if (doc == null) doc = "";

    if ((text == null) || (text.length() < 1)) return doc;

    String left = doc.length() > offset ? offset > 0 ? doc.substring(0, offset) : "" : doc;
    String oneLine;
    if (offset < doc.length())
    {
      oneLine = doc.substring(offset);
    }
    else oneLine = rest;
    oneLine = left + text + oneLine;
    return oneLine;
  }

  public static int compareToDataIgnoreCase(String str, VData orig)
  {
    int cmp = str.compareToIgnoreCase(orig.getM_str());
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  /**
   * A limit of -1 lets tokenize split the whole string.
   */
  public static CStringArray splitTokens(String str)
  {
    CStringArray list = new CStringArray();
    tokenize(str, list, -1);
    return list;
  }

  /**
   * A string shorter than count makes the result 1, whichever side it is.
   */
  public static int compareRegion(String a, String b, int count)
  {
    if ((a.length() < count) || (b.length() < count)) return 1;
    int cmp = a.substring(0, count).compareTo(b.substring(0, count));
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  /**
   * Splits an expression into tokens. Stops once more than {@code limit}
   * tokens were added, unless {@code limit} is negative.
   */
  public static void tokenize(String str, CStringArray result, int limit)
  {
    // Clearing first means null or empty input leaves the caller's array empty.
    result.reset();
    if ((str == null) || (isEmptyString(str)))
    {
      return;
    }
    int len = length(str);
    // Holds the token being built; sized to the whole input plus one slot.
    char[] buf = new char[len + 1];
    int count = 0;
    // set after an operator or separator, so that a following sign starts a number
    boolean afterOperator = false;
    for (int pos = 0; pos < len; pos++) {
      char ch = str.charAt(pos);

      // A pending token ending in '.' is kept, so the quoted part joins it, as in tbl."col".
      if (CharClass.isQuote(ch)) {
        if ((count > 0) && (buf[(count - 1)] != '.')) {
          result.appendElement(new String(buf, 0, count));
          count = 0;
          if ((limit >= 0) && (result.getCount() > limit)) break;
        }
        buf[count] = ch; count++;

        // copy up to the closing quote; a '.' after it and a doubled quote stay in the token
        for (pos++; pos < len; pos++) {
          buf[count] = str.charAt(pos); count++;
          if (str.charAt(pos) != ch) continue;
          if ((pos + 1 < len) && (str.charAt(pos + 1) == '.')) {
            pos++;
            buf[count] = str.charAt(pos); count++;
          }
          if ((pos + 1 < len) && (str.charAt(pos + 1) == ch)) {
            pos++;
            buf[count] = str.charAt(pos); count++;
            continue;
          }
          break;
        }

        // a token ending in '.' goes on with the next part of the name
        if ((count > 0) && (buf[(count - 1)] != '.')) {
          result.appendElement(new String(buf, 0, count));
          count = 0;
          if ((limit >= 0) && (result.getCount() > limit)) break;
        }
      }

      else
      {
        // Flushes any pending token, then copies from '[' through ']' inclusive as one token, e.g.
        // "a[b c]" gives "a" and "[b c]"; with no ']' the rest of the input is taken.
        if (ch == '[') {
          if (count > 0) {
            buf[count] = '\0';
            result.appendElement(new String(buf, 0, count));
            count = 0;
            if ((limit >= 0) && (result.getCount() > limit)) break;
          }
          while (pos < len) {
            buf[count] = str.charAt(pos);
            count++; if (str.charAt(pos) == ']') break;
            pos++;
          }
          result.appendElement(new String(buf, 0, count));
          count = 0;
          if ((limit >= 0) && (result.getCount() > limit)) break;
        }
        else if (ch == '{') {
          if (count > 0) {
            result.appendElement(new String(buf, 0, count));
            count = 0;
            if ((limit >= 0) && (result.getCount() > limit)) break;
          }
          for (pos++; (pos < len) && (str.charAt(pos) != '}'); pos++) {
            buf[count] = str.charAt(pos);
            count++;
          }
          result.appendElement(new String(buf, 0, count));
          count = 0;
          if ((limit >= 0) && (result.getCount() > limit)) break;
        }
        else if (ch == '@') { if (count > 0) {
            buf[count] = ch;
            count++;
          } else {
            buf[0] = ch; count++;
            for (pos++; pos < len; pos++) {
              ch = str.charAt(pos);
              if ((CharClass.isQuote(ch)) || ((ch >= 0) && (ch <= ' ')) || (ch == ';') || 
                (ch == ','))
                break;
              buf[count] = ch; count++;
            }
            // Steps back so the outer loop handles the stopping character itself.
            pos--;
            if (count > 0) {
              result.appendElement(new String(buf, 0, count));
              count = 0;
              if ((limit >= 0) && (result.getCount() > limit)) break;
            }
          }
        }
        else
        {
          // '.', '_' and characters that CharClass.isSpecialPrefix accepts extend the current
          // token.
          if ((ch == '.') || (ch == '_') || (CharClass.isSpecialPrefix(ch))) {
            buf[count] = ch; count++;
          }
          else if ((ch != ',') && (ch != ';') && (ch != '(') && (ch != ')')) {
            // Characters 0 to 32 end the pending token and are dropped; because afterOperator
            // survives them, "a = -1" still reads -1 as a number.
            if ((ch >= 0) && (ch <= ' ')) {
              if (count > 0) {
                result.appendElement(new String(buf, 0, count));
                count = 0;
                if ((limit >= 0) && (result.getCount() > limit)) break;
              }
              // whitespace leaves afterOperator unchanged
              continue;
            }
            else if ((afterOperator) && ((ch == '+') || (ch == '-')) && ((pos + 1 < len) && 
              ((str.charAt(pos + 1) == '.') || 
              (isDigitChar(str.charAt(pos + 1)))))) {
              if (count > 0) {
                result.appendElement(new String(buf, 0, count));
                count = 0;
                if ((limit >= 0) && (result.getCount() > limit)) break;
              }
              buf[count] = ch; count++;
              // Only digits and dots are taken, so "-1e5" stops before the 'e'.
              for (; (pos + 1 < len) && ((str.charAt(pos + 1) == '.') || 
                (isDigitChar(str.charAt(pos + 1)))); count++) {
                pos++;
                buf[count] = str.charAt(pos);
              }
              if (count > 0) {
                result.appendElement(new String(buf, 0, count));
                count = 0;
                if ((limit >= 0) && (result.getCount() > limit))
                  break;
              }
            }
            else if ((ch == '*') && (count > 0) && (buf[(count - 1)] == '.')) {
              buf[count] = ch; count++;
            }
            else if (indexOfChar(operatorChars, ch) >= 0) {
              if (count > 0) {
                result.appendElement(new String(buf, 0, count));
                count = 0;
                if ((limit >= 0) && (result.getCount() > limit))
                {
                  break;
                }
              }
              buf[count] = ch; count++;
              // Stops before a '-' followed by a digit, so "a<-1" gives "a", "<", "-1" rather than
              // "<-".
              while (pos + 1 < len)
              {
                if ((str.charAt(pos + 1) == '-') && (pos + 2 < len) && 
                  (isDigitChar(str.charAt(pos + 2)))) break;
                if (indexOfChar(operatorChars, str.charAt(pos + 1)) < 0) break;
                pos++;
                buf[count] = str.charAt(pos); count++;
              }
              if (count > 0) {
                result.appendElement(new String(buf, 0, count));
                count = 0;
                if ((limit >= 0) && (result.getCount() > limit)) break;
              }
              afterOperator = true;
              continue;
            }
            else {
              buf[count] = ch; count++;
            }
          }
          else {
            if (count > 0) {
              result.appendElement(new String(buf, 0, count));
              count = 0;
              if ((limit >= 0) && (result.getCount() > limit))
              {
                break;
              }
            }
            buf[0] = ch;
            result.appendElement(new String(buf, 0, 1));
            count = 0;
            if ((limit >= 0) && (result.getCount() > limit)) break;
            if ((ch == ',') || (ch == ';') || (ch == '(')) {
              afterOperator = true;
              continue;
            }
          }
        }
      }afterOperator = false;
    }

    // Flushes the token still in the buffer when the input ends.
    if (count > 0) result.appendElement(new String(buf, 0, count));
  }

  public static boolean isDigitChar(char ch)
  {
    return Character.isDigit(ch);
  }

  public static boolean isSpaceChar(char ch)
  {
    return Character.isSpaceChar(ch);
  }

  /**
   * Elements must be Strings; the order follows caseSensitive as it stands when each comparison
   * runs.
   */
  public static void sortStrings(CObArray a) {
    Collections.sort(a, new Comparator() {
      public int compare(Object o1, Object o2) {
        String s1 = (String)o1;
        String s2 = (String)o2;
        if (StringUtil.caseSensitive) return StringUtil.compareStrings(s1, s2);
        return StringUtil.compareIgnoreCase(s1, s2);
      }
    });
  }

  /**
   * The order is whatever VData.CompareCase defines.
   */
  public static void sortVData(CObArray a)
  {
    Collections.sort(a, new Comparator()
    {
      public int compare(Object o1, Object o2) {
        return ((VData)o1).CompareCase((VData)o2);
      }
    });
  }

  /**
   * Gives 8 hex digits, alpha first: alpha=1, blue=2, green=3, red=4 gives "01020304".
   */
  public static String toHexAbgr(int red, int green, int blue, int alpha)
  {
    String alphaHex = padTwoDigits(Integer.toHexString(alpha));
    String blueHex = padTwoDigits(Integer.toHexString(blue));
    String greenHex = padTwoDigits(Integer.toHexString(green));
    String redHex = padTwoDigits(Integer.toHexString(red));
    return alphaHex + blueHex + greenHex + redHex;
  }

  /**
   * Removes only leading whitespace and returns the same buffer, changed in place.
   */
  public static StringBuffer trimBuffer(StringBuffer buffer) {
    String s = trimLeadingWhitespace(buffer.toString());
    buffer.setLength(0);
    return buffer.append(s);
  }

  public static boolean isEmptyBuffer(StringBuffer sb)
  {
    return (sb == null) || (sb.length() == 0);
  }

  public static String substringFromBuffer(StringBuffer buf, int idx)
  {
    String s = buf.toString();
    return substringFrom(s, idx);
  }

  public static int compareDataToString(VData data, String str) {
    int cmp = data.getM_str().compareTo(str);
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  public static int compareStringToData(String str, VData data) {
    int cmp = str.compareTo(data.getM_str());
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  /**
   * Copies content into the start of target, which must hold content.length() characters; the rest
   * of target is untouched.
   */
  public static void copyChars(char[] target, String content)
  {
    char[] a = content.toCharArray();
    System.arraycopy(a, 0, target, 0, content.length());
  }

  /**
   * The product is taken in float, so a*b cannot overflow int; e.g. (3, 5, 4) gives 3.75, rounded
   * to 4, and c of 0 gives -1.
   */
  public static int scaledValue(int a, int b, int c)
  {
    if (c == 0) return -1;
    float rel = (float) a * b / c;
    return Math.round(rel);
  }

  /**
   * String.replace matches literally; when oldStr has a backslash, each '{' and '}' in it first
   * gains a backslash, so \b{x} is searched for as \b\{x\}.
   */
  public static String replaceLiteral(String docstr, String oldStr, String newStr)
  {
    if (docstr == null) return "";
    if (oldStr.contains("\\"))
    {
      oldStr = oldStr.replaceAll("\\{", "\\\\{");
      oldStr = oldStr.replaceAll("\\}", "\\\\}");
    }
    docstr = docstr.replace(oldStr, newStr);
    return docstr;
  }

  public static int compareBufferIgnoreCase(StringBuffer buf, String other)
  {
    String s = buf.toString();
    int cmp = s.toUpperCase().compareTo(other.toUpperCase());
    if (cmp == 0) return 0;
    if (cmp < 0) return -1;
    return 1;
  }

  /**
   * True when the data's string is null or empty.
   */
  public static boolean isEmptyData(VData ss)
  {
    return isEmptyString(ss.getM_str());
  }

  public static boolean regionNotEqualsData(String str, VData data, int count) { return regionNotEqualsIgnoreCase(str, data.getM_str(), count); }

  /**
   * The type of the first element picks the lookup: VariableSlot arrays give null on no match,
   * String arrays give "", and an empty array or any other element type gives null.
   */
  public static Object findValue(Object[] key, String obj)
  {
    Object var;
    if (key.length <= 0) var = null;
    else if ((var = key[0]) instanceof VariableSlot)
    {
      var = findNamedEntry(key, obj);
    }
    else if ((var instanceof String))
    {
      var = findStringIgnoreCase(key, obj);
    }
    else
    {
      var = null;
    }
    return var;
  }

  public static boolean regionNotEqualsBuffer(StringBuffer buf, String comp, int numChars)
  {
    return regionNotEqualsIgnoreCase(buf.toString(), comp, numChars);
  }

  /**
   * Each copy helper copies count elements from the start of source into the start of target and
   * returns target.
   */
  public static byte[] copyBytes(byte[] target, byte[] source, int count) {
    System.arraycopy(source, 0, target, 0, count);
    return target;
  }

  public static int[] copyInts(int[] target, int[] source, int count) {
    System.arraycopy(source, 0, target, 0, count);
    return target;
  }

  public static long[] copyLongs(long[] target, long[] source, int count) {
    System.arraycopy(source, 0, target, 0, count);
    return target;
  }

  public static Point2[] copyElements(Point2[] target, Point2[] source, int count) {
    System.arraycopy(source, 0, target, 0, count);
    return target;
  }

  /**
   * A character at index 0 and an absent character both give 0.
   */
  public static int charIndex(char[] ss, char ch)
  {
    String str = new String(ss);
    int idx = str.indexOf(ch);
    if (idx > 0) return idx;
    return 0;
  }

  public static double minDouble(double a, double b)
  {
    if (a < b) return a;
    return b;
  }

  public static int maxInt(int a, int b)
  {
    if (a <= b) return b;
    return a;
  }

  public static int minInt(int a, int b)
  {
    if (a >= b) return b;
    return a;
  }

  /**
   * Null or empty input gives 0 before any parsing.
   */
  public static double parseLeadingDouble(String str)
  {
    if (isEmptyString(str))
    {
      return 0.0D;
    }
    try {
      str = str.trim();
      if ((str == null) || (isEmptyString(str))) { return 0.0D;
      }

      // Double.parseDouble accepts forms such as "1e3" here, before the fallback scan is reached.
      return Double.parseDouble(str);
    }
    catch (Exception exl)
    {
      // fall back to the leading number, e.g. "12.5px"
      StringBuilder number = new StringBuilder();
      char[] text = str.toCharArray();
      int n = text.length;
      int i = 0;
      boolean hasDecimal = false;
      char ich;
      // Takes an optional leading sign, then digits and at most one '.', e.g. "-3.2.1" gives -3.2;
      // "px" stops at once and gives 0.
      while (i < n) {
        if (i == 0) {
          ich = text[i];
          if (('0' > ich) || (ich > '9')) {
            if ((ich != '+') && (ich != '-')) break;
            number.append(ich);
            i++;
            continue;
          }
        }
        ich = text[i];
        if ((('0' > ich) || (ich > '9')) && (ich != '.')) {
          break;
        }if ((ich == '.') && (hasDecimal)) {
          break;
        }

        if (ich == '.') hasDecimal = true;
        number.append(ich);
        i++;
      }

      // A lone sign passes this check, but "-" fails to parse and gives 0.
      if (i > 0) {
        try {
          return Double.parseDouble(number.toString());
        }
        catch (Exception ex) {
          return 0.0D;
        }
      }
    }return 0.0D;
  }

  public static boolean isEmptyString(String str) {
    return (str == null) || (str.isEmpty());
  }

  /**
   * Parses as a double and truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3; values
   * past the int range saturate at its limits, and unparseable text gives 0.
   */
  public static int parseIntValue(String str)
  {
    if (isEmptyString(str)) return 0;
    str = str.trim();
    double parsed;
    try
    {
      parsed = Double.parseDouble(str);
    }
    catch (Exception e) {
      return 0;
    }
    return (int)parsed;
  }

  /**
   * "a" becomes "0a"; any length other than 1 or 2, including 0, gives "00".
   */
  public static String padTwoDigits(String hex) {
    String s = null;
    if (hex.length() == 2) s = ""; 
    else if (hex.length() == 1) s = "0"; 
    else return "00";
    s = s + hex;
    return s;
  }

  /**
   * On failure the exception is passed to D.err and 0 is returned.
   */
  public static double parseDoubleLogged(String str)
  {
    try {
      return Double.parseDouble(str);
    }
    catch (Exception e) {
      D.err(e);
    }return 0.0D;
  }

  /**
   * Integer.parseInt does not trim, so " 5" fails and gives 0 after D.err.
   */
  public static int parseIntLogged(String str)
  {
    try
    {
      return Integer.parseInt(str);
    }
    catch (Exception e) {
      D.err(e);
    }
    return 0;
  }

  /**
   * Compares TextStyle rows by one column of primaryList, optionally only within a group column,
   * with maxValue as the tie-break.
   */
  static class RowComparator
    implements Comparator
  {
    int groupColumn;
    int sortColumn;
    /**
     * Its value modulo 10 picks the comparison: 0 uses CompareCase, 2 uses TextUtils2.compareData,
     * anything else compares getDouble values, so 12 acts as 2 and 21 as numeric.
     */
    int sortFlags;
    boolean descending;

    RowComparator(int groupColumn, int sortColumn, int sortFlags, boolean descending, int order)
    {
      this.groupColumn = groupColumn;
      this.sortColumn = sortColumn;
      this.sortFlags = sortFlags;
      this.descending = descending;
    }

    public int compare(Object o1, Object o2)
    {
      TextStyle row1 = (TextStyle)o1;
      TextStyle row2 = (TextStyle)o2;
      // A row with an empty primaryList sorts after the other row.
      if (row1.primaryList.size() == 0) return 1;
      if (row2.primaryList.size() == 0) return -1;
      int aMax;
      int bMax;
      try {
        int cmp;
        int col = this.sortColumn;
        VData aValue = row1.primaryList.getAt(col);
        VData bValue = row2.primaryList.getAt(col);
        // rows from different groups compare as equal
        if ((this.groupColumn > -1)
          && (!row1.primaryList.getAt(this.groupColumn).equals(row2.primaryList.getAt(this.groupColumn))))
        {
          return 0;
        }
        double a;
        double b;
        switch (this.sortFlags % 10)
        {
        case 0:
          cmp = aValue.CompareCase(bValue);
          if (this.descending)
          {
            if (cmp > 0) return -1; if (cmp < 0) return 1;
          }
          else {
            if (cmp < 0) return -1; if (cmp > 0) return 1;
          }
          break;
        case 2:
          cmp = TextUtils2.compareData(aValue, bValue);
          if (this.descending)
          {
            if (cmp > 0) return -1; if (cmp < 0) return 1;
          }
          else {
            if (cmp < 0) return -1; if (cmp > 0) return 1;
          }
          break;
        default:
          a = aValue.getDouble();
          b = bValue.getDouble();
          if (this.descending)
          {
            if (a > b) return -1; if (a < b) return 1;
          }
          else {
            if (a < b) return -1; if (a > b) return 1;
          }
          break;
        }

        // Ties on the sort column fall back to maxValue ascending, whatever descending says.
        aMax = row1.maxValue;
        bMax = row2.maxValue;
      }
      catch (Exception e) {
        D.err(e);
        return 0;
      }
      if (aMax < bMax) return -1;
      if (aMax > bMax) return 1;

      return 0;
    }
  }

  /**
   * columns, modes and desc are read by the same index: column, mode and descending flag; the first column
   * that differs decides, and if all are equal the rows compare as 0.
   */
  public static void sortRows(CObArray a, final CWordArray columns, final CWordArray modes, final CWordArray desc)
  {
    Collections.sort(a, new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        VArray row1 = (VArray)obj1;
        VArray row2 = (VArray)obj2;
        for (int i = 0; i < columns.getCount(); i++)
        {
          int column = columns.getIntAt(i);
          boolean descending = desc.getIntAt(i) != 0;
          VData a = row1.getData(column);
          VData b = row2.getData(column);
          // Unlike RowComparator, any mode not divisible by 10 is numeric here, including 2.
          if (modes.getIntAt(i) % 10 != 0)
          {
            double aNum = a.getDouble();
            double bNum = b.getDouble();
            if (descending)
            {
              if (aNum > bNum) return -1; if (aNum < bNum) return 1;
            }
            else {
              if (aNum < bNum) return -1; if (aNum > bNum) return 1;
            }
          }
          else {
            int cmp = a.CompareCase(b);
            if (descending)
            {
              if (cmp > 0) return -1; if (cmp < 0) return 1;
            }
            else {
              if (cmp < 0) return -1; if (cmp > 0) return 1;
            }
          }
        }
        return 0;
      }
    });
  }

  /**
   * Runs one full sort per column: with cols [3, 5], pass one orders by column 3, and pass two
   * orders by column 5 while comparing rows only within equal column-3 values.
   */
  public static void sortGroupedRows(CObArray rows, CWordArray cols, CWordArray modes, CWordArray dims, int order)
  {
    int groupColumn = -1;
    for (int i = 0; i < cols.size(); i++)
    {
      // The first pass keeps groupColumn at -1, so it has no group.
      if (i != 0) groupColumn = cols.getIntAt(i - 1);
      try
      {
        Comparator m = new StringUtil.RowComparator(groupColumn, cols.getIntAt(i), modes.getIntAt(i), dims.getIntAt(i) != 0, order);

        Collections.sort(rows, m);
      }
      catch (Exception e) {
        // A failed pass goes to D.err and the next column's pass still runs.
        D.err(e);
      }
    }
  }

  /**
   * Fills the given array in place with new CStringArrays and returns that same array.
   */
  public static CStringArray[] initArrays(CStringArray[] a)
  {
    for (int i = 0; i < a.length; i++) {
      a[i] = new CStringArray();
    }
    return a;
  }

  public static String nullToEmpty(String str)
  {
    return str == null ? "" : str;
  }

  /**
   * The whole part of the leading number, e.g. "12px" gives 12 and "px" gives 0.
   */
  public static int parseLeadingInt(String str)
  {
    // The cast truncates toward zero, so "-2.7x" gives -2.
    return (int) parseLeadingDouble(str);
  }
}

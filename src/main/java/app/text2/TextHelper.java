/*
 * Static text helpers that map style, border and alignment names to integer flags, split and
 * tokenize expression text, match simple wildcard patterns, strip comments outside quotes, and
 * show message boxes. Expression parsing runs through the three-argument tokenize, which getToken
 * and parseFontStyle build on. The split overloads all end in one regex-based split, and the
 * showMessage overloads all end in the six-argument form. loadString keeps a lookup cache in the
 * parallel stringIds and stringCache arrays, which clearStringCache empties together, and
 * formatString reads through that cache. Other shared state is the nextId counter, the typedWords
 * list filled by addWord, and StringUtil.caseSensitive, which sort sets and leaves set.
 */
package app.text2;

import app.dialog2.MessageUtil;
import app.draw.Context2;
import app.layout.RectBox;
import app.common.Point2;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.text.CharClass;
import app.text.CodePage;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.PackageUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;


/**
 * Declared abstract but holds only static members, so its helpers are called through the class
 * name.
 */
public abstract class TextHelper implements RunDefs {
    /**
     * Characters isDelimiter treats as ending a word: whitespace, sentence punctuation and closing
     * brackets, but no opening brackets.
     */
    static char[] DELIMITERS = {' ', '.', ',', '?', '!', ')', '>', '}', ']', '\t', '\n'};
    /**
     * Parallel to stringCache: the id at index i owns the text at the same index, so both arrays
     * must grow and reset together, as loadString and clearStringCache do.
     */
    static CWordArray stringIds = new CWordArray();
    static CStringArray stringCache = new CStringArray();
    static boolean sortFlag = false;
    /**
     * Characters that tokenize gathers into operator tokens; a run of them becomes one token, so
     * "<=" or "!=" stays whole.
     */
    static String OPERATORS = "=!<>+-*/\\%|";
    /**
     * Read in step with STYLE_VALUES by index; "Null" and "None" both map to 5.
     */
    static String[] STYLE_NAMES = {"Null", "None", "Solid", "Dash", "Dot", "DashDot", "DashDotDot", "Sunken", "Sunken2",
            "Raised", "Raised2", "VTop", "VCenter", "VBottom"};
    static int[] STYLE_VALUES = {5, 5, 0, 1, 2, 3, 4, 100, 102, 101, 103, 104, 105, 106};
    /**
     * Counter handed out by nextId: the first call returns 200, the next 201, and so on for the
     * life of the class.
     */
    static int nextId = 200;

    /**
     * A count of -1 makes the three-argument join take the whole array.
     */
    public static String join(CStringArray array, String separator) {
        return join(array, separator, -1);
    }

    /**
     * Searches the whole array: start 0 and an end of -1, which findNoCase widens to the count.
     */
    public static int findNoCase(CStringArray array, String value) {
        return findNoCase(array, value, 0, -1);
    }

    /**
     * The values are single bits (1, 2, 4, 8), so parseFontStyle can OR several names together.
     * "Normal" gives 0, while null, empty or unknown names give -1. Comparison ignores case.
     */
    public static int fontStyleFromName(String name) {
        if (name != null && name.length() != 0) {
            if (StringUtil.compareIgnoreCase(name, "Normal") == 0) {
                return 0;
            }
            if (StringUtil.compareIgnoreCase(name, "Bold") == 0) {
                return 1;
            }
            if (StringUtil.compareIgnoreCase(name, "Italic") == 0) {
                return 2;
            }
            if (StringUtil.compareIgnoreCase(name, "Underline") == 0) {
                return 4;
            }
            if (StringUtil.compareIgnoreCase(name, "Strikeout") == 0) {
                return 8;
            }
        }
        return -1;
    }

    /**
     * Text starting with a digit is read as a ready-made number. Otherwise each name token is
     * mapped and ORed, e.g. "Bold, Italic" tokenizes to "Bold", ",", "Italic" and gives 1 | 2 = 3.
     */
    public static int parseFontStyle(String text) {
        int index = 0;
        if (text != null && !text.isEmpty() && StringUtil.isDigit(text.charAt(0))) {
            return StringUtil.parseIntValue(text);
        }
        // tokenize yields an empty list for null or empty text, so such input ends with style 0.
        CStringArray tokens = tokenize(text);
        int style = 0;
        for (; index < tokens.getCount(); index++) {
            if (!tokens.getAt(index).equals(",")) {
                int flag = fontStyleFromName(tokens.getAt(index));
                // Only positive flags are kept: "Normal" (0) adds nothing, and an unknown name
                // (-1) would otherwise set every bit.
                if (flag > 0) {
                    style |= flag;
                }
            }
        }
        return style;
    }

    /**
     * Matching ignores case and looks only at the first eleven entries, Null through Raised2. Any
     * other name, including VTop, VCenter and VBottom, returns 0, the same value "Solid" maps to.
     */
    public static int lineStyleFromName(String name) {
        if (name != null && name.length() != 0) {
            for (int index = 0; index < 11; index++) {
                if (StringUtil.compareIgnoreCase(STYLE_NAMES[index], name) == 0) {
                    return STYLE_VALUES[index];
                }
            }
        }
        return 0;
    }

    /**
     * Returns a fresh list holding every token, with no limit.
     */
    public static CStringArray tokenize(String text) {
        CStringArray tokens = new CStringArray();
        tokenize(text, tokens, -1);
        return tokens;
    }

    public static String stripComments(String text) {
        return stripComments(text, false, true);
    }

    /**
     * When count is below 1 the whole array is joined, and an empty array gives "". For example,
     * ["a","b","c"] with ", " and count 2 gives "a, b".
     */
    public static String join(CStringArray array, String separator, int count) {
        if (count < 1) {
            count = array.size();
        }
        if (count < 1) {
            return "";
        }
        int index = 0;
        int separatorLength = separator != null ? StringUtil.length(separator) : 0;
        for (int i = 0; i < count; i++) {
            array.getAt(i).length();
        }
        StringBuilder builder = new StringBuilder();
        for (; index < count; index++) {
            builder.append(array.getAt(index));
            // The index check keeps a separator off the end; a null or empty separator simply
            // concatenates the items.
            if (index < count - 1 && separatorLength > 0) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Sides are bits: left 1, right 2, top 4, bottom 8. So "horz" is top|bottom = 12, "vert" is
     * left|right = 3 and "all" is 15, while "inner" uses its own bit 256. Unmatched, null or empty
     * names give 0, and matching ignores case.
     */
    public static int borderSideFromName(String name) {
        int side = 0;
        if (name != null && !StringUtil.isEmptyString(name)) {
            if (StringUtil.compareIgnoreCase(name, "left") == 0) {
                side = 1;
            } else if (StringUtil.compareIgnoreCase(name, "top") == 0) {
                side = 4;
            } else if (StringUtil.compareIgnoreCase(name, "right") == 0) {
                side = 2;
            } else if (StringUtil.compareIgnoreCase(name, "bottom") == 0) {
                side = 8;
            } else if (StringUtil.compareIgnoreCase(name, "inner") == 0) {
                side = 256;
            } else if (StringUtil.compareIgnoreCase(name, "horz") == 0) {
                side = 12;
            } else if (StringUtil.compareIgnoreCase(name, "vert") == 0) {
                side = 3;
            } else if (StringUtil.compareIgnoreCase(name, "all") == 0) {
                side = 15;
            }
        }
        return side;
    }

    /**
     * Treats a non-null result of substringFromChar on the DELIMITERS string, rebuilt on each
     * call, as the character being a delimiter. The int is cast to char before the search.
     */
    public static boolean isDelimiter(int c) {
        return StringUtil.substringFromChar(new String(DELIMITERS), (char) c) != null;
    }

    /**
     * Part 0 returns the whole cached text, never a single line.
     */
    public static String loadString(int id) {
        return loadString(id, 0);
    }

    /**
     * Zero or negative delays return at once; an interruption or other exception is passed to
     * D.err rather than thrown to the caller.
     */
    public static void sleep(int millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
                D.err(e);
            }
        }
    }

    /**
     * A line feed (10) becomes the two-character "\r\n"; every other code is cast to a single
     * char.
     */
    public static String charToString(int c) {
        if (c == 10) {
            return "\r\n";
        }
        return "" + (char) c;
    }

    /**
     * A count of zero or less returns "".
     */
    public static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Splits on single spaces read as a regex; each piece is trimmed and any CR or LF left inside
     * it becomes a space.
     */
    public static boolean splitBySpace(String text, CStringArray parts) {
        return split(text, parts, " ", false, true);
    }

    /**
     * Trims each item by default.
     */
    public static boolean splitList(String text, CStringArray items) {
        return splitList(text, items, true);
    }

    /**
     * sleep(0) fails the millis > 0 test, so this returns without pausing.
     */
    public static void idle() {
        sleep(0);
    }

    /**
     * Splits a comma separated list, keeping quoted parts together and unquoting them.
     */
    public static boolean splitList(String text, CStringArray items, boolean trim) {
        // The list is cleared before the null check, so a null text leaves it empty and returns
        // false.
        items.reset();
        if (text == null) {
            return false;
        }
        int textLength = StringUtil.length(text);
        String item = "";
        for (int pos = 0; pos < textLength; pos++) {
            char ch = text.charAt(pos);
            // A quote opens a run that is copied whole, quotes included, so commas inside it stay
            // in the item. For example, a, "b,c", d yields a, then "b,c", then d, with the quoted
            // item passed to TextUtils2.unquote.
            if (CharClass.isQuote(ch)) {
                item = item + ch;
                pos++;
                for (; pos < textLength; pos++) {
                    item = item + text.charAt(pos);
                    // A quote equal to the opener either closes the run or, when doubled, is an
                    // escaped quote: both are kept and the scan moves past the pair. An unclosed
                    // quote runs to the end of the text.
                    if (text.charAt(pos) == ch) {
                        int next = pos + 1;
                        if (next >= textLength || text.charAt(next) != ch) {
                            break;
                        }
                        item = item + text.charAt(next);
                        pos = next;
                    }
                }
            } else if (ch == ',') {
                // Trimming comes before the quote test, so leading spaces cannot hide an opening
                // quote from charAt(0).
                if (trim) {
                    item = TextUtils2.trimDefault(item);
                }
                if (!StringUtil.isEmptyString(item) && CharClass.isQuote(item.charAt(0))) {
                    item = TextUtils2.unquote(item);
                }
                items.add(item);
                item = "";
            } else {
                // A NUL character ends parsing early; what was gathered so far is still added
                // below as the last item.
                if (ch == '\0') {
                    break;
                }
                if (ch != ',') {
                    item = item + ch;
                }
            }
        }
        // The text after the last comma is always added, even when empty, so "a,b," gives three
        // items.
        if (trim) {
            item = TextUtils2.trimDefault(item);
        }
        items.add(!StringUtil.isEmptyString(item) && CharClass.isQuote(item.charAt(0)) ? TextUtils2.unquote(item) : item);
        return true;
    }

    public static void tokenize(String text, CStringArray tokens) {
        tokenize(text, tokens, -1);
    }

    /**
     * Matches text against a pattern; a leading '%' or '*' searches anywhere,
     * '_' and '?' match any single character.
     */
    public static boolean matchPattern(String text, String pattern, boolean anywhere) {
        // A null pattern never matches; an empty pattern matches anything.
        if (pattern == null) {
            return false;
        }
        if (pattern.isEmpty()) {
            return true;
        }
        // Only a leading '%' or '*' is special: it is removed and forces a search at every start
        // position. Anywhere else these characters are compared literally.
        if (pattern.charAt(0) == '%' || pattern.charAt(0) == '*') {
            pattern = pattern.substring(1);
            anywhere = true;
        }
        int patternLength = pattern.length();
        int hasWildcard;
        if (StringUtil.firstIndexOfAny(pattern, "_?") >= 0) {
            hasWildcard = 1;
        } else {
            hasWildcard = 0;
        }
        // A plain pattern without anywhere is a prefix test: the first patternLength characters of
        // text are compared with it, ignoring case, through regionNotEqualsIgnoreCase.
        if (!anywhere && hasWildcard == 0) {
            return !StringUtil.regionNotEqualsIgnoreCase(text, pattern, patternLength);
        }
        int textLength = text.length();
        // Tries each start where the pattern still fits; when text is shorter than the pattern the
        // loop never runs and the result is false.
        for (int start = 0; start <= textLength - patternLength; start++) {
            if (!StringUtil.regionNotEqualsIgnoreCase(text.substring(start), pattern, patternLength)) {
                return true;
            }
            // The wildcard pass compares characters with exact case, unlike the literal check
            // above, and lets '_' or '?' stand for any one character. For example, "%rep?rt"
            // against "My report" drops '%', then at start 3 matches r, e, p, o for '?', r, t and
            // returns true.
            if (hasWildcard != 0) {
                int patternPos = 0;
                int textPos = start;
                for (; patternPos < patternLength && textPos < textLength
                        && (text.charAt(textPos) == pattern.charAt(patternPos) || pattern.charAt(patternPos) == '_'
                                || pattern.charAt(patternPos) == '?'); patternPos++, textPos++) {}
                if (patternPos >= patternLength) {
                    return true;
                }
            }
            // Without anywhere only start 0 is tried, so a wildcard pattern then also acts as a
            // prefix.
            if (!anywhere) {
                break;
            }
        }
        return false;
    }

    /**
     * Emptying both arrays together keeps their indexes aligned; the next loadString of any id
     * looks it up again.
     */
    public static void clearStringCache() {
        stringIds.reset();
        stringCache.reset();
    }

    public static boolean matchPattern(StringBuffer buffer, String pattern, boolean anywhere) {
        return matchPattern(buffer.toString(), pattern, anywhere);
    }

    /**
     * Case-insensitive sort, since false is stored as StringUtil.caseSensitive.
     */
    public static void sort(CStringArray array) {
        sort(array, false);
    }

    /**
     * Returns the first index whose element equals value by the element's own equals, or -1.
     */
    public static int indexOf(CObArray array, Object value) {
        for (int i = 0; i < array.getCount(); i++) {
            if (array.get(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The flag is stored in the static StringUtil.caseSensitive and stays set after return, so
     * later sortStrings calls see it too.
     */
    public static void sort(CStringArray array, boolean flag) {
        StringUtil.caseSensitive = flag;
        StringUtil.sortStrings(array);
    }

    /**
     * The range is half-open: a negative start becomes 0, and an end that is negative or past the
     * count becomes the count. With 5 items, start -2 and end 9 search indexes 0 to 4. A null
     * value returns -1 without searching.
     */
    public static int findNoCase(CStringArray array, String value, int start, int end) {
        if (value == null) {
            return -1;
        }
        if (start < 0) {
            start = 0;
        }
        if (end < 0 || end > array.getCount()) {
            end = array.getCount();
        }
        for (; start < end; start++) {
            if (StringUtil.compareIgnoreCase(array.getAt(start), value) == 0) {
                return start;
            }
        }
        return -1;
    }

    /**
     * The format comes through the loadString cache; a null arg returns it unformatted, so any
     * "%s" stays literal.
     */
    public static String formatString(int id, String arg) {
        String format = loadString(id);
        return arg != null ? String.format(format, arg) : format;
    }

    /**
     * Compares each entry, read with getIntAt, against value; returns the first match or -1.
     */
    public static int indexOf(CWordArray array, int value) {
        for (int i = 0; i < array.getCount(); i++) {
            if (array.getIntAt(i) == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like formatString, but reads the localized text directly and bypasses the stringIds cache.
     */
    public static String formatSysString(int id, String arg) {
        String format = MessageUtil.getLocalizedString(id);
        return arg != null ? String.format(format, arg) : format;
    }

    public static String fromUtf8(char[] chars) {
        return fromUtf8(chars, 0);
    }

    public static String fromUtf8(char[] chars, int offset) {
        return CodePage.decode(65001, chars);
    }

    /**
     * Matching ignores case: left 1, right 2, justify 3, center 64. Null, empty or unknown names
     * give 0.
     */
    public static int alignFromName(String name) {
        int align = 0;
        if (name != null && name.length() != 0) {
            if (StringUtil.compareIgnoreCase(name, "left") == 0) {
                align = 1;
            } else if (StringUtil.compareIgnoreCase(name, "right") == 0) {
                align = 2;
            } else if (StringUtil.compareIgnoreCase(name, "center") == 0) {
                align = 64;
            } else if (StringUtil.compareIgnoreCase(name, "justify") == 0) {
                align = 3;
            }
        }
        return align;
    }

    /**
     * Codes above 127 get class 3 before any letter test, so non-ASCII letters count as 3. Codes
     * CharClass.isLetterCode accepts are 2, digits are 1, and everything else is 0.
     */
    public static int charClass(int c) {
        if (c > 127) {
            return 3;
        }
        if (CharClass.isLetterCode(c)) {
            return 2;
        }
        if (StringUtil.isDigit(c)) {
            return 1;
        }
        return 0;
    }

    /**
     * Post-increment: returns the current value, then advances the counter by one.
     */
    public static int nextId() {
        return nextId++;
    }

    /**
     * The limit stops tokenizing once the token at index exists, and fewer tokens give "". For
     * example, getToken("a + b", 1) stops after "a" and "+" and returns "+".
     */
    public static String getToken(String text, int index) {
        CStringArray tokens = new CStringArray();
        tokenize(text, tokens, index);
        return tokens.getCount() > index ? tokens.getAt(index) : "";
    }

    /**
     * Grows each side only when the point lies beyond it, so a point inside leaves rect unchanged;
     * expects left <= right and top <= bottom.
     */
    public static void extendRect(RectBox rect, Point2 point) {
        int left = rect.getLeft();
        if (left > point.x) {
            rect.setLeft(point.x);
        }
        int right = rect.getRight();
        if (right < point.x) {
            rect.setRight(point.x);
        }
        int top = rect.getTop();
        if (top > point.y) {
            rect.setTop(point.y);
        }
        int bottom = rect.getBottom();
        if (bottom < point.y) {
            rect.setBottom(point.y);
        }
    }

    /**
     * Returns the cached string for an id; with part > 0 returns that line of a multi-line string.
     */
    public static String loadString(int id, int part) {
        // Linear search of the cache; on a hit, result holds the cached text and index stays below
        // the count.
        int index = 0;
        String result;
        while (true) {
            if (index >= stringIds.getCount()) {
                result = "";
                break;
            }
            if (stringIds.getIntAt(index) == id) {
                result = stringCache.getAt(index);
                break;
            }
            index++;
        }
        // A miss (index reached the count) resolves the text and caches it, blank or not, so later
        // calls for this id skip MessageUtil until clearStringCache.
        if (index >= stringIds.getCount()) {
            if (!StringUtil.isEmptyString(CProfile.GetResPath(1))) {
                char[] buf = new char[1024];
                StringUtil.formatInt("%04d", id - (id >= 57344 ? 51600 : 1024)).toCharArray();
                result = TextUtils2.replaceLiteral(new String(buf), "\\n", "\n");
            }
            // A blank result falls back to the localized string from MessageUtil.
            if (StringUtil.isEmptyString(result.trim())) {
                result = MessageUtil.getLocalizedString(id);
            }
            stringIds.add((long) id);
            stringCache.add(result);
        }
        // part is 1-based and used only when the text has a line break. Lines are split on the
        // regex \n and trimmed, and a part past the last line returns the first. For example,
        // "Open\nSave" with part 2 gives "Save", and with part 5 gives "Open".
        if (part > 0 && StringUtil.indexOfChar(result, '\n') >= 0) {
            CStringArray lines = new CStringArray();
            split(result, lines, "\\n", true);
            int lineIndex = part - 1;
            if (lines.getCount() > lineIndex) {
                return lines.getAt(lineIndex);
            }
            return lines.getAt(0);
        }
        return result;
    }

    /**
     * Splits an expression into tokens; stops once the token at index limit exists (limit < 0: no limit).
     */
    public static void tokenize(String text, CStringArray tokens, int limit) {
        tokens.reset();
        if (text != null && !StringUtil.isEmptyString(text)) {
            int textLength = StringUtil.length(text);
            // One slot per input character plus one is enough, because tokens only ever copy input
            // characters.
            char[] buf = new char[textLength + 1];
            int len = 0;
            // signAllowed is 1 just after an operator, ',', ';' or '('. Then a '+' or '-' followed
            // by a digit or '.' starts a signed number. Whitespace keeps the flag because its
            // branch continues before the reset at the loop end. So "x = -5" gives "x", "=", "-5",
            // while "a -5" gives "a", "-", "5".
            int signAllowed = 0;
            for (int pos = 0; pos < textLength; pos++) {
                char ch = text.charAt(pos);
                // The labeled blocks steer each character. break setLength stores newLen as the
                // buffer length, and break resetSign keeps len and clears signAllowed. Leaving
                // stop, which happens once the token limit is passed, ends tokenizing and discards
                // any pending buffer.
                resetSign: {
                    int newLen;
                    setLength: {
                        stop: {
                            if (!CharClass.isQuote(ch)) {
                                // '[' flushes the current word, then copies through the next ']'
                                // inclusive, so "[my col]" is one token with its space and
                                // brackets.
                                if (ch == '[') {
                                    if (len > 0) {
                                        buf[len] = '\0';
                                        tokens.add(new String(buf, 0, len));
                                        if (limit >= 0 && tokens.getCount() > limit) {
                                            break stop;
                                        }
                                        len = 0;
                                    }
                                    while (pos < textLength) {
                                        int nextLen = len + 1;
                                        buf[len] = text.charAt(pos);
                                        if (text.charAt(pos) == ']') {
                                            len = nextLen;
                                            break;
                                        }
                                        pos++;
                                        len = nextLen;
                                    }
                                    tokens.add(new String(buf, 0, len));
                                    if (limit < 0 || tokens.getCount() <= limit) {
                                        len = 0;
                                        break resetSign;
                                    }
                                } else if (ch != '{') {
                                    // '@' inside a word is just appended. At a word start it
                                    // begins a token that runs until a quote, a space or control
                                    // character, ';' or ','. So "@v+1" stays one token.
                                    if (ch == '@') {
                                        if (len > 0) {
                                            newLen = len + 1;
                                            buf[len] = ch;
                                            break setLength;
                                        }
                                        buf[0] = ch;
                                        pos++;
                                        len = 1;
                                        while (pos < textLength) {
                                            char next = text.charAt(pos);
                                            if (CharClass.isQuote(next) || next >= '\0' && next <= ' ' || next == ';'
                                                    || next == ',') {
                                                break;
                                            }
                                            buf[len] = next;
                                            pos++;
                                            len++;
                                        }
                                        // Step back so the for loop's increment lands on the
                                        // stopping character, which is then handled normally.
                                        pos--;
                                        if (len <= 0) {
                                            break resetSign;
                                        }
                                        tokens.add(new String(buf, 0, len));
                                        if (limit < 0 || tokens.getCount() <= limit) {
                                            len = 0;
                                            break resetSign;
                                        }
                                    } else {
                                        // Letters, digits, '.' and '_' extend the current word.
                                        if (ch == '.' || ch == '_' || CharClass.isLetterOrDigit(ch)) {
                                            newLen = len + 1;
                                            buf[len] = ch;
                                            break setLength;
                                        }
                                        if (ch != ',' && ch != ';' && ch != '(' && ch != ')') {
                                            // Space and control characters flush the word; here
                                            // the limit check breaks the loop directly.
                                            if (ch >= '\0' && ch <= ' ') {
                                                if (len > 0) {
                                                    tokens.add(new String(buf, 0, len));
                                                    len = 0;
                                                }
                                                if (limit >= 0 && tokens.getCount() > limit) {
                                                    break;
                                                }
                                                continue;
                                            }
                                            int numPos;
                                            // a sign right after a separator belongs to the number
                                            if (signAllowed != 0 && (ch == '+' || ch == '-') && (numPos = pos + 1) < textLength
                                                    && (text.charAt(numPos) == '.' || StringUtil.isDigit(text.charAt(numPos)))) {
                                                if (len > 0) {
                                                    tokens.add(new String(buf, 0, len));
                                                    if (limit >= 0 && tokens.getCount() > limit) {
                                                        break stop;
                                                    }
                                                }
                                                // The signed number takes only digits and dots, so
                                                // "-1.5e3" gives "-1.5", and "e3" then starts a new
                                                // word.
                                                buf[0] = ch;
                                                len = 1;
                                                while (numPos < textLength
                                                        && (text.charAt(numPos) == '.' || StringUtil.isDigit(text.charAt(numPos)))) {
                                                    int nextLen = len + 1;
                                                    buf[len] = text.charAt(numPos);
                                                    numPos++;
                                                    len = nextLen;
                                                }
                                                numPos--;
                                                if (len <= 0) {
                                                    pos = numPos;
                                                    break resetSign;
                                                }
                                                tokens.add(new String(buf, 0, len));
                                                if (limit < 0 || tokens.getCount() <= limit) {
                                                    len = 0;
                                                    pos = numPos;
                                                    break resetSign;
                                                }
                                            } else {
                                                // A '*' right after '.' stays in the word, so "t.*"
                                                // is one token.
                                                if (ch == '*' && len > 0 && buf[len - 1] == '.') {
                                                    newLen = len + 1;
                                                    buf[len] = ch;
                                                    break setLength;
                                                }
                                                // Characters that are neither operators nor handled
                                                // above, such as '$' or '#', join the current word.
                                                if (StringUtil.indexOfChar(OPERATORS, ch) < 0) {
                                                    newLen = len + 1;
                                                    buf[len] = ch;
                                                    break setLength;
                                                }
                                                // An operator flushes the word and starts a run of
                                                // operator characters. A '-' followed by a digit
                                                // ends the run so the sign can attach to the number,
                                                // e.g. "x=-5" gives "x", "=", "-5".
                                                if (len > 0) {
                                                    tokens.add(new String(buf, 0, len));
                                                    if (limit >= 0 && tokens.getCount() > limit) {
                                                        break stop;
                                                    }
                                                }
                                                buf[0] = ch;
                                                pos++;
                                                len = 1;
                                                while (pos < textLength) {
                                                    if (text.charAt(pos) == '-') {
                                                        int nextPos = pos + 1;
                                                        if (nextPos < textLength && StringUtil.isDigit(text.charAt(nextPos))) {
                                                            break;
                                                        }
                                                    }
                                                    if (StringUtil.indexOfChar(OPERATORS, text.charAt(pos)) < 0
                                                            && (len != 2 || StringUtil.compareRegion(new String(buf), "/*", 2) != 0)) {
                                                        break;
                                                    }
                                                    int nextLen = len + 1;
                                                    buf[len] = text.charAt(pos);
                                                    pos++;
                                                    len = nextLen;
                                                }
                                                // pos steps back so the loop increment lands on the
                                                // first character after the run.
                                                pos--;
                                                if (len <= 0) {
                                                    signAllowed = 1;
                                                    continue;
                                                }
                                                tokens.add(new String(buf, 0, len));
                                                if (limit < 0 || tokens.getCount() <= limit) {
                                                    len = 0;
                                                    signAllowed = 1;
                                                    continue;
                                                }
                                            }
                                        } else {
                                            // ',', ';', '(' and ')' each become a one-character
                                            // token after the pending word is flushed; only the
                                            // first three allow a sign to follow.
                                            if (len > 0) {
                                                tokens.add(new String(buf, 0, len));
                                                if (limit >= 0 && tokens.getCount() > limit) {
                                                    break stop;
                                                }
                                            }
                                            buf[0] = ch;
                                            tokens.add(new String(buf, 0, 1));
                                            if (limit < 0 || tokens.getCount() <= limit) {
                                                if (ch == ',' || ch == ';' || ch == '(') {
                                                    len = 0;
                                                    signAllowed = 1;
                                                    continue;
                                                }
                                                len = 0;
                                                break resetSign;
                                            }
                                        }
                                    }
                                } else {
                                    // '{' flushes the word and collects text up to the next '}',
                                    // leaving both braces out: "{a b}" gives "a b". The for loop's
                                    // increment then steps past the '}'.
                                    if (len > 0) {
                                        tokens.add(new String(buf, 0, len));
                                        if (limit >= 0 && tokens.getCount() > limit) {
                                            break stop;
                                        }
                                        len = 0;
                                    }
                                    pos++;
                                    while (pos < textLength && text.charAt(pos) != '}') {
                                        buf[len] = text.charAt(pos);
                                        pos++;
                                        len++;
                                    }
                                    tokens.add(new String(buf, 0, len));
                                    if (limit < 0 || tokens.getCount() <= limit) {
                                        len = 0;
                                        break resetSign;
                                    }
                                }
                            } else {
                                // A quote flushes the pending word unless the word ends with '.',
                                // so a qualifier such as t. stays attached to a quoted name.
                                if (len > 0 && buf[len - 1] != '.') {
                                    tokens.add(new String(buf, 0, len));
                                    if (limit >= 0 && tokens.getCount() > limit) {
                                        break stop;
                                    }
                                    len = 0;
                                }
                                newLen = len + 1;
                                buf[len] = ch;
                                pos++;
                                // Copies the quoted run, quotes included, and keeps a doubled
                                // quote as an escape. A closing quote followed by '.' keeps the
                                // token open, so t."my col".x is one token.
                                while (true) {
                                    if (pos < textLength) {
                                        int nextLen = newLen + 1;
                                        buf[newLen] = text.charAt(pos);
                                        if (text.charAt(pos) != ch) {
                                            newLen = nextLen;
                                            pos++;
                                            continue;
                                        }
                                        int nextPos = pos + 1;
                                        if (nextPos < textLength && text.charAt(nextPos) == '.') {
                                            newLen += 2;
                                            buf[nextLen] = text.charAt(nextPos);
                                            pos = nextPos;
                                        } else {
                                            newLen = nextLen;
                                        }
                                        int afterPos = pos + 1;
                                        if (afterPos < textLength && text.charAt(afterPos) == ch) {
                                            buf[newLen] = text.charAt(afterPos);
                                            newLen++;
                                            pos = afterPos;
                                            pos++;
                                            continue;
                                        }
                                    }
                                    // The run is emitted now unless it ends with '.', in which
                                    // case it stays in the buffer for the name that follows.
                                    if (newLen > 0 && buf[newLen - 1] != '.') {
                                        tokens.add(new String(buf, 0, newLen));
                                        if (limit >= 0 && tokens.getCount() > limit) {
                                            break;
                                        }
                                        newLen = 0;
                                    }
                                    break setLength;
                                }
                            }
                        }
                        len = 0;
                        break;
                    }
                    len = newLen;
                }
                signAllowed = 0;
            }
            // A word still pending at the end becomes the final token.
            if (len > 0) {
                tokens.add(new String(buf, 0, len));
            }
            return;
        }
    }

    public static void tokenize(StringBuffer buffer, CStringArray tokens) {
        tokenize(buffer.toString(), tokens, -1);
    }

    /**
     * Shows a localized message by id with the default type 0 and no argument.
     */
    public static int showMessage(Context2 parent, int id) {
        return showMessage(parent, id, 0, null);
    }

    /**
     * The text is the localized string for id, filled with arg when arg is not null.
     */
    public static int showMessage(Context2 parent, int id, int type, String arg) {
        return showMessage(parent, formatSysString(id, arg), type);
    }

    public static int showMessage(Context2 parent, String text, int type) {
        return showMessage(parent, text, type, "Message");
    }

    public static int showMessage(Context2 parent, String text, int type, String title) {
        return showMessage(parent, text, type, title, null, false);
    }

    public static int showMessage(Context2 parent, String text, int type, String title, MacroScript listener, boolean flag) {
        // Type 5126 returns 1 at once without showing anything.
        if (type == 5126) {
            return 1;
        }
        int icon = 40345;
        // Every type except 40345 picks an icon; unlisted types get icon 64 and are replaced by
        // type 5121 before being passed on.
        if (type != 40345) {
            switch (type) {
                case 5122:
                    icon = 48;
                    break;
                case 5123:
                case 5126:
                    icon = 16;
                    break;
                case 5124:
                    icon = 36;
                    break;
                case 5125:
                    icon = 35;
                    break;
                default:
                    icon = 64;
                    type = 5121;
                    break;
            }
        }
        int result = 0;
        try {
            // Empty text shows nothing and returns 0.
            if (StringUtil.isEmptyString(text)) {
                return 0;
            }
            // Reading CEditWnd.thisWnd.coreView happens inside the try, so if it throws, the catch
            // below leads to a return of 0.
            MyBuilderCoreView view = CEditWnd.thisWnd.coreView;
            // Any themeId other than -1 routes through MiDialogUtil's themed box and returns its
            // result directly.
            if (MyBuilderCoreView.themeId != -1) {
                return MiDialogUtil.MessageBoxTheme(title, text, icon, type, listener, flag);
            }
            result = MessageUtil.showMessageDialog(title, text, icon, type, listener, flag);
        } catch (Exception e) {}
        return result;
    }

    /**
     * arg is substituted only when the format's first 11 characters match "Invalid SQL", ignoring
     * case; any other format is filled with "".
     */
    public static int messageBoxFormat(Context2 parent, String format, String arg, int type) {
        return showMessage(parent, String.format(format, StringUtil.regionNotEqualsIgnoreCase(format, "Invalid SQL", 11) ? "" : arg), type);
    }

    /**
     * Orders each coordinate pair so left <= right and top <= bottom. For example, (10, 5, 2, 8)
     * gives left 2, top 5, right 10, bottom 8.
     */
    public static RectBox rectFromCorners(int x1, int y1, int x2, int y2) {
        RectBox rect = new RectBox();
        rect.setLeft(x1 < x2 ? x1 : x2);
        rect.setTop(y1 < y2 ? y1 : y2);
        rect.setRight(x1 <= x2 ? x2 : x1);
        rect.setBottom(y1 <= y2 ? y2 : y1);
        return rect;
    }

    public static RectBox rectFromPoints(Point2 from, Point2 to) {
        return rectFromCorners(from.getX(), from.getY(), to.getX(), to.getY());
    }

    /**
     * Returns a new ordered box; rect itself is not changed.
     */
    public static RectBox normalizeRect(RectBox rect) {
        return rectFromCorners(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    /**
     * points[0] must exist: the box starts from it, and extendRect widens it with points 1 to
     * count-1.
     */
    public static RectBox boundingRect(Point2[] points, int count) {
        RectBox rect = new RectBox(points[0], new app.geom.Point2(0, 0));
        for (int i = 1; i < count; i++) {
            extendRect(rect, points[i]);
        }
        return rect;
    }

    public static void removeCommas(CStringArray array) {
        removeCommas(array, false);
    }

    /**
     * With leadingOnly, only "," tokens at the front are stripped; otherwise every "," is removed.
     */
    public static void removeCommas(CStringArray array, boolean leadingOnly) {
        if (leadingOnly) {
            while (array.getCount() > 0 && array.getAt(0).equals(",")) {
                array.removeAt(0);
            }
            return;
        }
        // Walks backwards so removeAt does not shift the indexes still to visit; ["a", ",", "b",
        // ","] becomes ["a", "b"].
        for (int index = array.getLastIndex(); index >= 0; index--) {
            if (array.getAt(index).equals(",")) {
                array.removeAt(index);
            }
        }
    }

    /**
     * Removes comments outside of quotes; optionally keeps line breaks and "/*+" hints.
     */
    public static String stripComments(String text, boolean keepNewlines, boolean keepHints) {
        // Null or empty text returns "".
        if (text != null && !text.isEmpty()) {
            if (text.indexOf("/*") < 0 && text.indexOf("//") < 0) {
                return text;
            }
            int length = text.length();
            // comments may turn each '\n' into "\r\n", so leave room for growth
            char[] buf = new char[length * 2 + 1];
            // changed stays 0 unless a comment is removed, so text whose markers sit only inside
            // quotes or hints comes back as the original string.
            int changed = 0;
            int len = 0;
            scan: for (int pos = 0; pos < length; pos++) {
                char ch = text.charAt(pos);
                // Quoted runs are copied whole, doubled quotes included, so comment markers inside
                // quotes survive.
                if (CharClass.isQuote(ch)) {
                    int quoteLen = len + 1;
                    buf[len] = ch;
                    pos++;
                    for (; pos < length; pos++) {
                        len = quoteLen + 1;
                        buf[quoteLen] = text.charAt(pos);
                        if (text.charAt(pos) == ch) {
                            int nextPos = pos + 1;
                            if (nextPos >= length || text.charAt(nextPos) != ch) {
                                continue scan;
                            }
                            quoteLen += 2;
                            buf[len] = text.charAt(nextPos);
                            pos = nextPos;
                        } else {
                            quoteLen = len;
                        }
                    }
                    len = quoteLen;
                } else {
                    if (keepHints) {
                        int hintPos = pos + 2;
                        if (hintPos < length && text.charAt(pos) == '/' && text.charAt(pos + 1) == '*' && text.charAt(hintPos) == '+') {
                            while (pos < length) {
                                int nextLen = len + 1;
                                buf[len] = text.charAt(pos);
                                if (pos > 1 && text.charAt(pos - 1) == '*' && text.charAt(pos) == '/') {
                                    len = nextLen;
                                    break;
                                }
                                pos++;
                                len = nextLen;
                            }
                            continue;
                        }
                    }
                    int nextPos = pos + 1;
                    if (nextPos >= length || text.charAt(pos) != '/' || text.charAt(nextPos) != '*') {
                        if (nextPos >= length || text.charAt(pos) != '/' || text.charAt(nextPos) != '/') {
                            int nextLen = len + 1;
                            buf[len] = text.charAt(pos);
                            len = nextLen;
                            continue;
                        }
                        // A line comment is removed together with its line feed, which joins the
                        // lines: "a // c\nb" becomes "a b", unless keepNewlines writes "\r\n" in
                        // its place.
                        pos += 2;
                        while (pos < length) {
                            char c = text.charAt(pos);
                            pos++;
                            if (c == '\n') {
                                break;
                            }
                        }
                        pos--;
                        if (keepNewlines) {
                            int nextLen = len + 1;
                            buf[len] = '\r';
                            len += 2;
                            buf[nextLen] = '\n';
                        }
                    } else {
                        pos += 2;
                        for (; pos < length; pos++) {
                            if (keepNewlines && text.charAt(pos) == '\n') {
                                int nextLen = len + 1;
                                buf[len] = '\r';
                                len += 2;
                                buf[nextLen] = '\n';
                            } else {
                                int afterPos = pos + 1;
                                if (afterPos < length && text.charAt(pos) == '*' && text.charAt(afterPos) == '/') {
                                    pos += 2;
                                    break;
                                }
                            }
                        }
                        // Step back so the outer increment lands on the character after the
                        // comment.
                        pos--;
                    }
                    changed = 1;
                }
            }
            if (changed == 0) {
                return text;
            }
            return new String(buf, 0, len);
        }
        return "";
    }

    /**
     * Only command is passed to MessageUtil.openFile; params and wait are not read, and false is
     * returned whatever happens.
     */
    public static boolean shellExecute(CEditWnd wnd, String command, String params, boolean wait) {
        MessageUtil.openFile(wnd, command);
        return false;
    }

    /**
     * separator is placed inside a regex character class, and String.split drops trailing empty
     * strings, so "a,b,," split on ',' gives two items.
     */
    public static CStringArray splitChars(String text, char separator) {
        return new CStringArray(text.split("[" + separator + "]"));
    }

    public static boolean split(VData data, CStringArray parts, char separator) {
        return split(data.getM_str(), parts, "" + separator, false, true);
    }

    public static boolean split(String text, CStringArray parts, char separator) {
        return split(text, parts, "" + separator, false, true);
    }

    public static boolean split(String text, CStringArray parts, char separator, boolean keepNewlines) {
        return split(text, parts, "" + separator, keepNewlines, true);
    }

    public static boolean split(String text, CStringArray parts, char separator, boolean keepNewlines, boolean trim) {
        return split(text, parts, "" + separator, keepNewlines, trim);
    }

    public static boolean split(String text, CStringArray parts, String separator) {
        return split(text, parts, separator, false, true);
    }

    public static boolean split(String text, CStringArray parts, String separator, boolean keepNewlines) {
        return split(text, parts, separator, keepNewlines, true);
    }

    /**
     * separator is a regular expression, and String.split drops trailing empty pieces, so "a,b,,"
     * on "," gives "a" and "b".
     */
    public static boolean split(String text, CStringArray parts, String separator, boolean keepNewlines, boolean trim) {
        parts.reset();
        String[] pieces = text.split(separator);
        int count = pieces.length;
        int index = 0;
        // String.split returns no pieces when the text is only separators, e.g. ",," split on ",";
        // the whole text is then added as one part, so the list is never left empty.
        int addWhole = count > 0 ? 0 : 1;
        if (!keepNewlines) {
            int length = pieces.length;
            for (; index < length; index++) {
                String piece = pieces[index];
                if (trim) {
                    piece = piece.trim();
                }
                // Each piece is trimmed first, then any remaining CR or LF becomes a space.
                parts.add(piece.replaceAll("[\r\n]", " "));
            }
        } else {
            int length = pieces.length;
            for (; index < length; index++) {
                String piece = pieces[index];
                if (trim) {
                    piece = piece.trim();
                }
                parts.add(piece);
            }
        }
        if (addWhole != 0) {
            parts.add(text);
        }
        // Returns true in every case.
        return true;
    }

    public static boolean split(StringBuffer buffer, CStringArray parts, char separator) {
        return split(buffer.toString(), parts, "" + separator, false, true);
    }

    /**
     * Appends the characters of a string, turning "\r\n" into a single '\n'.
     */
    public static void appendChars(CWordArray array, String text) {
        // For example, "a\r\nb\rc" adds 97, 10, 98, 10, 99: a CR before an LF is skipped, and a
        // lone CR becomes 10.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            long value;
            if (ch == '\r') {
                int length = text.length();
                int next = i + 1;
                if (length > next && text.charAt(next) == '\n') {
                    continue;
                }
                value = 10L;
            } else {
                value = ch;
            }
            array.add(value);
        }
    }

    /**
     * Applies "@LEFTx" or "@RIGHTx" to the text, keeping the part before or after separator x (default space).
     */
    public static String extractPart(String text, String spec) {
        // Specs shorter than five characters return text untouched; the keyword test ignores case,
        // and any other keyword also returns text as given.
        if (StringUtil.length(spec) < 5) {
            return text;
        }
        boolean notLeft = StringUtil.regionNotEqualsIgnoreCase(spec, "@LEFT", 5);
        char space = ' ';
        String part;
        if (notLeft) {
            if (StringUtil.regionNotEqualsIgnoreCase(spec, "@RIGHT", 6)) {
                return text;
            }
            // For @RIGHT the separator is the character after the keyword, or a space. Text
            // without it yields ""; otherwise the result is the text after its first occurrence,
            // trimmed. For example, "John Smith" with "@RIGHT" gives "Smith".
            int sepPos = StringUtil.indexOfChar(text, spec.length() > 6 && spec.charAt(6) != '\0' ? spec.charAt(6) : space);
            if (sepPos < 0) {
                text = "";
                return text;
            }
            sepPos++;
            part = StringUtil.substringFrom(text, sepPos);
        } else {
            // For @LEFT, the text before the first separator is kept and trimmed; with no
            // separator, the text comes back unchanged and untrimmed. For example, "a, b" with
            // "@LEFT," gives "a".
            int sepPos = StringUtil.indexOfChar(text, spec.length() > 5 && spec.charAt(5) != '\0' ? spec.charAt(5) : space);
            if (sepPos < 0) {
                return text;
            }
            part = StringUtil.left(text, sepPos);
        }
        text = TextUtils2.trimDefault(part);
        return text;
    }

    /**
     * Hands the package name to PackageUtil with the window's context; wait is not read, and false
     * is returned.
     */
    public static boolean launchPackage(CEditWnd wnd, String packageName, boolean wait) {
        PackageUtil.launchPackage(wnd.getContext(), packageName);
        return false;
    }

    /**
     * Only mode 1 compares the values; any other mode passes.
     */
    public static boolean checkEqual(int value, int expected, int mode) {
        return mode != 1 || value == expected;
    }

    public static int convertValue(String text, int value) {
        return value;
    }

    public static long getLongValue(int value) {
        return 0L;
    }

    /**
     * Space, tab and line feed only; a carriage return does not count here.
     */
    public static boolean isWhitespace(int c) {
        return c == 32 || c == 9 || c == 10;
    }

    /**
     * True as soon as one character passes CharClass.isBracket, whatever the pairing.
     */
    public static boolean hasBrackets(String text) {
        String stripped = "";
        int pos = 0;
        String rest = "";
        int found = 0;
        for (int i = 0; i < text.length(); i++) {
            // If no character passes, the method returns false below; any bracket at all leads to
            // true.
            if (CharClass.isBracket(text.charAt(i))) {
                found = 1;
            } else {
                rest = rest + text.charAt(i);
            }
        }
        if (found == 0) {
            return false;
        }
        for (; pos < rest.length(); pos++) {
            if (StringUtil.compareRegion(rest.substring(pos), "()", 2) != 0 && StringUtil.compareRegion(rest.substring(pos), "[]", 2) != 0
                    && StringUtil.compareRegion(rest.substring(pos), "{}", 2) != 0 && StringUtil.compareRegion(rest.substring(pos), "<>", 2) != 0) {
                stripped = stripped + rest.charAt(pos);
            } else {
                pos++;
            }
        }
        return true;
    }

    /** The text in Unicode composed form (NFC). */
    public static String normalizeText(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC);
    }

    /** The words typed into word-list text items, each once. */
    public static CStringArray typedWords = new CStringArray();

    /** Adds a typed word to typedWords unless it is there already. */
    public static void addWord(String word) {
        // The lookup ignores case, so a word that differs only in case from an earlier one is not
        // added and the first spelling is kept.
        if (findNoCase(typedWords, word) < 0) {
            typedWords.add(word);
        }
    }
}

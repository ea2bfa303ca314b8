package app.text;

import com.calralix.core.def.RunDefs;

import java.util.regex.Pattern;

// Character classification helpers.
public abstract class CharClass implements RunDefs {

    // ======== name predicates ========

    /** Non-ASCII, or a letter or digit. */
    public static final boolean isNameChar(char c) {
        return isNonAscii(c) || isLetterOrDigit(c);
    }

    /** Letter range check on an int code. */
    public static boolean isLetterCode(int c) { return isLetterRange((char) c); }

    // ======== low-level building blocks ========

    public static final boolean isNonAscii(char c)      { return c >= 0x80; }
    public static final boolean isHighChar(char c)      { return c >= 0x80; }
    public static final boolean isSpecialPrefix(char c) { return c == ':' || c == '#' || c == '&'; }
    public static boolean isControlMarker(char c) { return c == '\u0001' || c == '\u0002' || c == '\u0003'; }
    public static final boolean isQuote(char c)         { return c == '\'' || c == '"'; }
    public static boolean isBracket(char c)             { return "()[]{}<>".indexOf(c) >= 0; }

    /** Is this a valid identifier-start char? */
    public static final boolean isIdentStart(char c) {
        return isHighChar(c) || isLetterRange(c) || c == '_' || c == '&';
    }

    /** Is this a valid identifier-continuation char? */
    public static final boolean isIdentPart(char c) {
        return isHighChar(c) || isLetterOrDigit(c) || c == '_' || c == '.' || c == '&';
    }

    /** Letter or digit as reported by Character. */
    public static boolean isLetterOrDigit(char c) {
        return Character.isDigit(c) || Character.isLetter(c);
    }

    /**
     * ASCII letter range (both cases); the ranges also admit '[' and '{'.
     */
    public static boolean isLetterRange(char c) {
        return (c >= 'A' && c <= '[') || (c >= 'a' && c <= '{');
    }

    public static boolean isLowerRange(char c) {
        return (c >= 'a' && c <= '{');
    }

    // ======== case folding ========

    /** Upper-cases the char through String.toUpperCase. */
    public static char toUpper(char c) {
        return ("" + c).toUpperCase().charAt(0);
    }

    public static  boolean isAlphanumeric(char character)
    {
        return Pattern.matches("^[a-zA-Z0-9]*$", "" + character);
    }
}

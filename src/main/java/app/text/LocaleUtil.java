package app.text;

import com.calralix.core.jcore.util.SystemUtil;

// Locale / high-bit char helpers.
public abstract class LocaleUtil {

    /** Last detected locale code. */
    private static int localeCode;

    /*
     * Maps SystemUtil.GetLocal() to a locale code and stores it.
     */
    public static int detectLocaleCode() {
        String lc = SystemUtil.GetLocal();
        // Matches are exact and ignore case, so "en_US" gets the default 0x12.
        int bd = lc.equalsIgnoreCase("en") ? 9
                : lc.equalsIgnoreCase("jp") ? 0x11
                : lc.equalsIgnoreCase("ja") ? 0x11
                : lc.equalsIgnoreCase("zh_CN") ? 0x04
                : lc.equalsIgnoreCase("zh_TW") ? 0x1E
                : lc.equalsIgnoreCase("in") ? 0x21
                : 0x12;
        // A second pass recognises full names. "korea" sets the same 0x12 that the default already
        // gives.
        if      (lc.equalsIgnoreCase("english")) bd = 9;
        else if (lc.equalsIgnoreCase("japan"))   bd = 0x11;
        else if (lc.equalsIgnoreCase("korea"))   bd = 0x12;

        // The code is stored as well as returned.
        localeCode = bd;
        return bd;
    }

    // ====  multibyte helpers  ====

    /** Is bit 7 set. */
    public static boolean isMultibyteChar(char c8) { return (c8 & 0x80) == 0x80; }

    /** Builds a String from the chars for code page 65001; null for any other code page. */
    public static String decodeCodePage(int codePage, char[] bytes) {
        if (codePage != 65001) return null;
        return new String(bytes);
    }

    /** Is high-bit set on a byte. */
    public static boolean isHighBitSet(byte b) { return (b & 0x80) == 0x80; }

}

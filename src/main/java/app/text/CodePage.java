package app.text;

import java.nio.charset.Charset;

/**
 * Text in a Windows code page, held one byte to each char.
 */
public abstract class CodePage {

    /**
     * Decodes the bytes held in chars (the low byte of each) by the code page (65001 is UTF-8, 0
     * the default charset).
     */
    public static String decode(int codePage, char[] chars) {
        int len = 0;
        while (len < chars.length && chars[len] != '\0')
            len++;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++)
            bytes[i] = (byte) chars[i];
        Charset cs;
        try {
            cs = codePage == 0 ? Charset.defaultCharset() : Charset.forName(codePage == 65001 ? "UTF-8" : "windows-" + codePage);
        } catch (Exception e) {
            cs = Charset.defaultCharset();
        }
        return new String(bytes, cs);
    }
}

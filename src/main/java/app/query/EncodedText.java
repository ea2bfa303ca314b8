/*
 * Holds a mutable string with a cached length and an encoded flag, and rewrites the string in
 * place. encodeUrl and encodeUrlInPlace URL-encode it, append grows it, and translate can replace
 * it with Base64 of an RC4 pass keyed by the server name. Each transforming method assigns its
 * result back to text, so a second call works on the first call's output. isEmpty reads length
 * rather than text, and only the constructors, append and translate refresh length.
 */
package app.query;

import app.text.LocaleUtil;
import app.text2.StringUtil;
import app.view2.ServerRequest;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.Base64Util;

import java.net.URLEncoder;

public class EncodedText
{
    public String text;
    protected int length;
    protected int capacity;
    boolean encoded = false;
    
    public EncodedText() {
        this.text = "";
        this.length = 0;
        this.capacity = 0;
    }
    
    public String encodeUrl() {
        if (this.text.length() < 1) {
            return this.text;
        }
        try {
            String encode = "UTF-8";
            String text = null;
            if (this.encoded) {
                text = this.text;
            }
            else {
                // The locale code picks the charset only for text not marked encoded. Codes 4, 17
                // and 18 map to GB2312, shift-jis and euc-kr, and any other code keeps UTF-8.
                switch (LocaleUtil.detectLocaleCode()) {
                    case 4: {
                        encode = "GB2312";
                        break;
                    }
                    case 17: {
                        encode = "shift-jis";
                        break;
                    }
                    case 18: {
                        encode = "euc-kr";
                        break;
                    }
                }
                text = this.text;
            }
            // The result overwrites text, so a second call encodes again: "a b" becomes "a+b" and
            // then "a%2Bb". If encoding throws, the error is logged and the unchanged text is
            // returned.
            this.text = URLEncoder.encode(text, encode);
        }
        catch (Exception ex) {
            D.err(ex);
        }
        return this.text;
    }
    
    public EncodedText(final String s) {
        this(s, false);
    }
    
    /**
     * Writes a percent escape for one byte into array at n, n+1 and n+2, and returns n+3, the next
     * free index, so the caller must leave three free slots. A negative byte prints as its
     * unsigned value: (byte) -1 gives "%FF" and 10 gives "%0A".
     */
    public static int writePercentByte(char[] array, int n, final byte b) {
        final String format = String.format("%%%02X", b);
        array[n] = format.charAt(0);
        array[n + 1] = format.charAt(1);
        array[n + 2] = format.charAt(2);
        return n + 3;
    }
    
    public EncodedText(final String s, final boolean encoded) {
        this.text = "";
        this.length = 0;
        this.capacity = 0;
        this.encoded = false;
        // A null or empty argument leaves the object empty with encoded false, whatever flag was
        // passed.
        if (s == null || StringUtil.isEmptyString(s)) {
            return;
        }
        this.encoded = encoded;
        // For example, a 10-character string records capacity 60 when encoded and 20 otherwise.
        this.capacity = (encoded ? (s.length() * 6) : (s.length() * 2));
        this.text = s;
        this.length = s.length();
    }
    
    public void translate(final int n) {
        if (this.isEmpty()) {
            return;
        }
        if (!ServerRequest.enabled) {
            return;
        }
        final String sqlJspPath = MyBuilderCoreView.sqlJspPath;
        // The text changes only when n is 1, server requests are enabled and the sqlJspPath
        // setting equals "true" in any letter case. Every other call returns with text unchanged.
        if (sqlJspPath != null && sqlJspPath.equalsIgnoreCase("true") && n == 1) {
            try {
                // The cipher works on a fresh UTF-8 byte array, so if any step throws, text,
                // length and capacity keep their old values.
                this.text = Base64Util.encodeBase64ToString(xorCipher(this.text.getBytes("UTF-8"), ServerRequest.serverName));
                this.length = this.text.length();
                this.capacity = this.length;
            }
            catch (Exception ex) {
                D.err(ex);
            }
        }
    }
    
    // RC4 stream cipher, applied in place
    public static byte[] xorCipher(final byte[] array, String metalBadgeTypeString) {
        if (metalBadgeTypeString == null || metalBadgeTypeString.isEmpty()) {
            metalBadgeTypeString = "KEY_PLACEHOLDER";
        }
        final int length = metalBadgeTypeString.length();
        final int[] state = new int[257];
        final int[] keyChars = new int[257];
        for (int i = 0; i < 256; ++i) {
            state[i] = i;
        }
        int keyPos = 0;
        int j = 0;
        // Repeats the key cyclically to fill 256 slots, so a key "ab" gives a, b, a, b and so on;
        // each char's full value enters the sum below before the modulo.
        while (j < 256) {
            if (keyPos == length) {
                keyPos = 0;
            }
            keyChars[j] = metalBadgeTypeString.charAt(keyPos++);
            ++j;
        }
        int swapIndex = 0;
        for (int k = 0; k < 256; ++k) {
            final int value = state[k];
            swapIndex = (swapIndex + value + keyChars[k]) % 256;
            state[k] = state[swapIndex];
            state[swapIndex] = value;
        }
        int y = 0;
        int x = 0;
        // Each byte is XORed with the next keystream byte. The keystream depends only on the key,
        // so running the method again with the same key restores the input.
        for (int l = 0; l < array.length; ++l) {
            x = (x + 1) % 256;
            final int value = state[x];
            y = (y + value) % 256;
            state[x] = state[y];
            state[y] = value;
            array[l] = (byte)(state[(state[x] + value) % 256] ^ array[l]);
        }
        return array;
    }
    
    public String appendFrom(final EncodedText encodedText) {
        return this.append(encodedText.getText());
    }
    
    public String append(final String s) {
        if (s != null && !StringUtil.isEmptyString(s)) {
            this.text += s;
            this.length = this.text.length();
        }
        return this.text;
    }
    
    public String encodeUrlInPlace() {
        // Uses the one-argument URLEncoder.encode, which applies the platform default charset
        // rather than the locale rule in encodeUrl. It does not update length.
        return this.text = URLEncoder.encode(this.text);
    }
    
    public boolean isEmpty() {
        return this.length == 0;
    }
    
    public String getText() {
        if (this.text == null) {
            return ServerRequest.statusText;
        }
        return this.text;
    }
}

/*
 * Checks a license string against an owner name, an expiry term and a list of allowed identifiers.
 * Fields are protected in layers: a character XOR with a short key, then RC4 with the fixed key
 * through TextUtils2 and a text encoding. checkLicense derives the XOR key from digits of the
 * start date with splitLicense. parseLicense then splits the license on the instance tag, which is
 * the encrypted form of a backspace character built in the constructor, and decodes each field.
 * Only after that are the owner, term and identifier rules applied.
 */
package com.calralix.core.jcore;

import app.names.TextUtils2;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class LicenseChecker {
    /**
     * Shared across instances and used only by randomString.
     */
    static SecureRandom random = new SecureRandom();
    /**
     * splitLicense indexes this with a digit character minus '0', so digits 0–9 select 'a' through
     * 'j'; for example '3' selects 'd'.
     */
    String alphabet = "abcdefghijklmnopqrstuvwxyz12345";
    final String key = "LICENSE_KEY_PLACEHOLDER";
    /**
     * Protect mode always emits exactly this many entries, whatever the input length.
     */
    final int partCount = 4;
    String tag;
    public boolean dirty;

    /**
     * Fill-ins used by protectArray for slots whose input is missing or empty, taken at the same
     * index.
     */
    final String[] defaultEntries = new String[]{"test1lnokn/webcrea/Files/", "lkjjliln/appchef/Miles/", "smtp://daklfldasl/webhttp/Kmeter/", " mime:/dalkfjla jfl/icon0608/Seoul/"};

    /**
     * Base64-decodes src, then RC4-processes it with pass. On any failure it reports through D.err
     * and returns null.
     */
    public static String decrypt(String src, String pass) {
        try {
            final byte[] baKey = TextUtils2.base64DecodeFrom(src, 0);
            try {
                byte[] result = TextUtils2.rc4Crypt(baKey, baKey.length, pass);
                return new String(result);
            } catch (Exception e) {
                e.printStackTrace();
                D.err(e);
            }
        } catch (Exception e) {
            D.err(e);
        }
        return null;
    }

    /**
     * The reverse direction: RC4 with pass first, then TextUtils2.bytesToText sized by the source
     * length, trimmed. Returns null on failure.
     */
    public static String encrypt(String src, String pass) {
        try {
            int length = src.length();
            final byte[] baKey = TextUtils2.rc4Crypt(src.getBytes(), src.getBytes().length, pass);
            char[] result = TextUtils2.bytesToText(baKey, length);
            String text = null;
            text = new String(result).trim();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            D.err(e);
        }
        return null;
    }

    /**
     * XORs the array in place, cycling through the key. With a 3-character key, element 3 uses
     * key.charAt(0) again. The caller's array is changed, and the returned string is built from
     * it.
     */
    public String xorChars(char[] chs, String key) {
        int keyIndex = 0;
        for (int chIndex = 0; chIndex < chs.length; ++chIndex) {
            char c = chs[chIndex];
            chs[chIndex] = (char) (c ^ key.charAt(keyIndex));
            keyIndex++;
            if (keyIndex == key.length()) keyIndex = 0;
        }
        dirty = false;
        return new String(chs);
    }

    /**
     * Protecting runs XOR then encrypt; unprotecting runs the inverse order, decrypt then XOR.
     * Empty text returns null.
     */
    String xorString(String txt, String key, boolean protect) {
        if (txt.isEmpty()) return null;
        char[] chs;
        if (protect) {
            chs = new String(xorChars(txt.toCharArray(), key)).toCharArray();
            return encrypt(new String(chs), this.key);
        } else {
            return new String(xorChars(decrypt(txt, this.key).toCharArray(), key));
        }
    }

    /**
     * Protect mode pads or trims to partCount entries and then shuffles them, so output order does
     * not follow input order. Unprotect mode keeps both length and order. An empty input array
     * returns null.
     */
    String[] protectArray(String[] array, String key, boolean protect) {
        if (array.length == 0) return null;
        String[] resultArray;
        if (protect) {
            resultArray = new String[partCount];
            for (int i = 0; i < partCount; ++i) {
                if (array.length > i && !array[i].isEmpty())
                    resultArray[i] = encrypt(new String(xorChars(array[i].toCharArray(), key)), this.key);
                else
                    resultArray[i] = encrypt(new String(xorChars(defaultEntries[i].toCharArray(), key)), this.key);
            }

            // Fisher-Yates shuffle of the entries
            ThreadLocalRandom tlRand = ThreadLocalRandom.current();
            for (int i = partCount - 1; i > 0; i--) {
                // rand ranges over 0..i inclusive, which makes every ordering equally likely.
                int rand = tlRand.nextInt(i + 1);
                String tmp = resultArray[rand];
                resultArray[rand] = resultArray[i];
                resultArray[i] = tmp;
            }
        } else {
            resultArray = new String[array.length];
            for (int i = 0; i < array.length; ++i) {
                resultArray[i] = new String(xorChars(decrypt(array[i], this.key).toCharArray(), key));
            }
        }
        return resultArray;
    }

    /**
     * Same layering as xorString: XOR then encrypt when protecting, decrypt then XOR when not.
     */
    String protectString(String txt, String key, boolean protect) {
        if (txt.isEmpty()) return null;
        if (protect) {
            return encrypt(new String(xorChars(txt.toCharArray(), key)), this.key);
        } else {
            dirty = true;
            return new String(xorChars(decrypt(txt, this.key).toCharArray(), key));
        }
    }

    String[] parseLicense(String[] array, String value, String tag) {
        String[] split = new String[7];

        // Pattern.quote makes the tag split literally. value must yield at least eight parts; part
        // 0 is never read, and the rest are reordered into split.
        String[] parts = value.split(Pattern.quote(tag));
        split[0] = parts[2];
        split[1] = parts[4]; // end_term
        split[2] = parts[6]; // owner
        split[3] = parts[1];
        split[4] = parts[3];
        split[5] = parts[5];
        split[6] = parts[7];
        String[] orgArray = new String[7];
        // The XOR key is the four letters splitLicense derived from the start date.
        String skey = array[2];
        for (int i = 0, j = 0; i < split.length; i++) {
            String arrStr = split[i];
            // j always equals i inside the switch. Field 0 is only decrypted; field 1 (the term)
            // goes through xorString; field 2 (the owner) goes through protectString. Fields 3–6
            // are decoded one at a time through protectArray, and each is written to orgArray[j -
            // 1], which is orgArray[i].
            switch (j++) {
                case 0:
                    orgArray[0] = decrypt(arrStr, key);
                    break;
                case 1:
                    orgArray[1] = xorString(arrStr, skey, false);
                    break;
                case 2:
                    orgArray[2] = protectString(arrStr, skey, false);
                    break;
                default:
                    String[] tmpArray = new String[1];
                    tmpArray[0] = arrStr;
                    String[] newArray = protectArray(tmpArray, skey, false);

                    orgArray[j - 1] = newArray[0];
                    break;
            }
        }
        return orgArray;
    }

    /**
     * Rules run in order: owner, then expiry term, then the identifier list. The owner and term
     * can only reject; the list can accept early.
     */
    public boolean checkLicense(String startDate, String ownerName, String um, String lic) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currDay = sdf.format(Calendar.getInstance().getTime());

        String[] license = splitLicense(startDate);
        String[] licInfo = parseLicense(license, lic, tag);
        String owner = licInfo[2];
        String end_term = licInfo[1];
        boolean enableHTTP = false;

        // An empty owner or "*" accepts anyone. "abc*" requires ownerName to contain "abc"
        // anywhere. An owner starting with '*' has index 0, so it falls through to exact equality.
        if (!owner.isEmpty() && !owner.equals("*")) {
            if (owner.indexOf("*") > 0) {
                if (!ownerName.contains(owner.substring(0, owner.indexOf("*"))))
                    return false;
            } else if (!ownerName.equals(owner))
                return false;
        }

        // A term of "0" never expires. Otherwise the term counts months of 30 days from startDate;
        // a term of 3 adds 90 days. yyyyMMdd values compared as integers order like dates, so the
        // license holds while today is before that day. A bad date or term rejects.
        if (!end_term.equals("0")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                Date startDateTerm = format.parse(startDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDateTerm);
                int month = Integer.parseInt(end_term);
                cal.add(Calendar.DATE, month * 30);
                int newDate = Integer.parseInt(format.format(cal.getTime()));
                int currDate = Integer.parseInt(currDay);
                if (!(currDate < newDate)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


        // Only the identifier entries 3–6 are checked. An entry with '*' past its first character
        // accepts any um longer than 4 characters that starts with the text before the '*'.
        // Otherwise um must match exactly, and the first match accepts.
        for (int i = 0; i < licInfo.length; i++) {
            if (i > 2) {
                if (licInfo[i].startsWith("http")) {
                    enableHTTP = true;
                }
                if (licInfo[i].indexOf('*') > 0) {
                    String but = licInfo[i].substring(0, licInfo[i].indexOf('*'));
                    D.w("=================1 " + um + " : " + but);
                    if (um.startsWith(but) && um.length() > 4) {
                        return true;
                    }
                } else {
                    D.w("=================2 " + um + " : " + licInfo[i]);
                    if (licInfo[i].equals(um)) {
                        return true;
                    }
                }
            }
        }
        // With no match, the license rejects only if some entry starts with "http"; otherwise any
        // um is accepted.
        if (enableHTTP) return false;
        return true;
    }

    private String[] splitLicense(String lic) {
        String[] ret = new String[4];
        // lic needs digits at positions 4–7. For "12340912" those are 0, 9, 1 and 2, which select
        // "ajbc" as the XOR key.
        String param = "" + alphabet.charAt(lic.charAt(4) - '0') + alphabet.charAt(lic.charAt(5) - '0') + alphabet.charAt(lic.charAt(6) - '0');
        param = param + alphabet.charAt(lic.charAt(7) - '0');
        String encodeTag = randomString(40);
        encodeTag = encrypt(encodeTag, key);

        // The index is everything from position 6 on, so an eight-digit date gives its last two
        // digits, such as 12. The encrypted random tag must be at least that long for the
        // substrings.
        int index = Integer.parseInt(lic.substring(6));
        ret[0] = encodeTag.substring(0, index);
        ret[1] = encodeTag.substring(index);
        ret[2] = param;
        ret[3] = encrypt(lic, key);
        return ret;
    }

    String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        return sb.toString();
    }

    public LicenseChecker() {
        // parseLicense splits on this tag, so a license only parses if it was built with the same
        // key and TextUtils2 encoding.
        tag = encrypt("\b", key);
        tag = tag.trim();
        dirty = false;
    }
}

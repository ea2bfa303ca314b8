/*
 * Static text helpers that cover reversible encoding of strings, character filtering and quoting,
 * and number, time and date rendering driven by CProfile settings. Most methods are pure functions
 * of their arguments plus CProfile values. The only shared state is the pair of strings that
 * getUnsafeChars fills on its first call and decrypt and encrypt fall back on. The formatting
 * calls chain: formatMoney picks flags from the profile and goes through formatDecimalWithFlags
 * into formatDecimalCore, which itself normalises the value through formatDouble. Grouping runs
 * through formatNumberGrouped and addThousandsSeparators, date masks are first passed through
 * unquote and unescapeString, and extractBraced hands the braced text to sanitize, which is
 * decrypt with no key.
 */
package app.names;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.util.CryptoUtil;
import com.calralix.core.jcore.util.NumericEditWidget;
import com.calralix.core.jcore.util.TextUtil;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.text.CharClass;

import app.query.HolidayCalendar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text2.StringUtil;

import app.view2.ServerRequest;

public abstract class TextUtils2 implements RunDefs
{
	static char base64Chars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Cache filled by getUnsafeChars on its first call; an empty value means it has not been built
	 * yet.
	 */
	static String unsafeNameChars = "";
	/**
	 * Longer variant built together with unsafeNameChars, returned by getUnsafeChars for a nonzero
	 * type.
	 */
	static String unsafeNameCharsFull = "";

	public static int compareData(VData data1, VData data2) {
		// Compares the text forms as dotted version numbers, so "1.10" sorts after "1.9".
		return compareVersions(data1.getM_str(), data2.getM_str());
	}
	
	/**
	 * Returns the plain text, or "" when the profile key is too short or the RC4 path throws.
	 */
	public static String decrypt(String str, String pKey) {
		int encMode = 0;
		int encType;
		int klen = 0;
		
		// A pKey naming an algorithm (any case) selects a cipher code: 5, 3 or 4; any other
		// non-empty pKey is kept as the RC4 key below.
		if (pKey != null && !pKey.isEmpty()) {
			if (StringUtil.compareIgnoreCase(pKey, "AES256") == 0) encType = 5;
			else if (StringUtil.compareIgnoreCase(pKey, "SEED256") == 0) encType = 3;
			else if (StringUtil.compareIgnoreCase(pKey, "SEED128") == 0) encType = 4;
			else encType = 0;
			
			if (encType > 0) {
				// Code 4 needs a 16-character key and the other two need 32; the name itself is
				// then replaced by the profile key.
				klen = encType == 4 ? 16 : 32;
				pKey = CProfile.GetHttpKey();
				if (pKey.isEmpty()) {
					// With no profile key, the built-in string cut to klen stands in; if it is
					// shorter than klen the method returns "".
					pKey = defaultUnsafeChars();
					if (pKey.length() > klen) pKey = pKey.substring(0, klen);
				}
				if (pKey.length() < klen) return ("");
				return (VData.VSTR(ServerRequest.decodeWithKey(encType, str, true, pKey)));
			}
		}
		
		// "XuV=" and "XoV=" prefixed text is RC4 encrypted with the built-in key
		if (str != null && StringUtil.compareRegion(str, "XuV=", 4) == 0) {
			// encMode 1 picks the longer built-in string in getUnsafeChars; the other prefix keeps
			// the shorter one.
			encMode = 1;
			klen = 8;
		}
		if (str != null && StringUtil.compareRegion(str, "XoV=", 4) == 0) {
			klen = 8;
		}
		// klen doubles as the count of leading characters skipped before Base64 decoding; it stays
		// 0 for unprefixed text, and a null or empty str yields an empty array.
		byte[] buf = TextUtils2.base64DecodeFrom(str, klen);

		try {
			// Prefixed text ignores pKey; unprefixed text uses pKey as the RC4 key, or the default
			// when it is empty, which mirrors the RC4 branch of encrypt.
			if (klen > 0)
				pKey = getUnsafeChars(encMode);
			else if (StringUtil.isEmptyString(pKey))
				pKey = "SampleApp";

			buf = TextUtils2.rc4Crypt(buf, buf.length, pKey);
			// new String uses the platform charset, matching the getBytes call in encrypt.
			return new String(buf);
		} catch (Exception e) {
			e.printStackTrace();
			D.err(e);
			return ("");
		}
	}

	/**
	 * pKey either names a profile-keyed cipher or is itself the RC4 key.
	 */
	public static String encrypt(String strVal, String pKey) {
		String sRet = "";
		
		if (StringUtil.compareIgnoreCase(pKey, "AES256") == 0) {
			pKey = CProfile.GetHttpKey();
			// With no profile key, the first 32 characters of the built-in string stand in.
			if (pKey.isEmpty()) pKey = defaultUnsafeChars().substring(0, 32);
			return(VData.VSTR(CryptoUtil.encrypt(strVal, pKey)));
		} else if (StringUtil.compareIgnoreCase(pKey, "SEED128") == 0) {
			pKey = CProfile.GetHttpKey();
			if (pKey.isEmpty()) pKey = defaultUnsafeChars();
			// Code 4 needs a 16-character key, so a shorter key gives "".
			if (pKey.length() < 16) return ("");
			return(VData.VSTR(NumericEditWidget.encryptWithKey(strVal, pKey)));
		}

		int len = strVal.length();
		// An empty RC4 key would make rc4Crypt fail on charAt(0), so a default replaces it.
		if (pKey == null || StringUtil.isEmptyString(pKey))
			pKey = "SampleApp";

		// The RC4 output is Base64 text without a prefix; decrypt with the same non-algorithm pKey
		// runs the same keystream over the decoded bytes.
		byte[] buf = TextUtils2.rc4Crypt(strVal.getBytes(), strVal.getBytes().length, pKey);
		char[] cips = TextUtils2.bytesToText(buf, len);
		sRet = new String(cips);
		sRet = sRet.trim();
		return sRet;
	}

	// Keeps the characters of str allowed by pattern: [ALNUM], [ALPHA], [DIGIT], [DBCS], ranges like [a-z] and literal characters.
	public static String filterChars(String str, String pattern) {
		// Example: filterChars("ab-12", "[DIGIT]-") gives "-12": the digits pass through bDigit
		// and the dash is in the literal set.
		String sRet = "";

		if (str == null || StringUtil.isEmptyString(str)) {
			return sRet;
		}

		boolean bFree = false, bDigit = false, bAlpha = false, bHigh = false;
		int i;
		// An empty pattern allows digits, arithmetic signs, percent, parentheses and space, and
		// marks the result for space normalising at the end.
		if (StringUtil.isEmptyString(pattern)) {
			bFree = true;
			pattern = "[0-9].+-*/\\%() ";
		}
		String tmp = "";
		char chs = 0, che;
		i = 0;
		while (i < pattern.length()) {
			// The class names match in any case; i moves past the seven characters of the token.
			if (!StringUtil.regionNotEqualsIgnoreCase(pattern.substring(i), "[ALNUM]", 7)) {
				bDigit = bAlpha = true;
				i += 6;
				i++;
				continue;
			}
			if (!StringUtil.regionNotEqualsIgnoreCase(pattern.substring(i), "[ALPHA]", 7)) {
				bAlpha = true;
				i += 6;
				i++;
				continue;
			}
			if (!StringUtil.regionNotEqualsIgnoreCase(pattern.substring(i), "[DIGIT]", 7)) {
				bDigit = true;
				i += 6;
				i++;
				continue;
			}
			if (!StringUtil.regionNotEqualsIgnoreCase(pattern.substring(i), "[DBCS]", 6)) {
				bHigh = true;
				i += 5;
				i++;
				continue;
			}
			// A five-character "[x-y]" expands to every character from x to y; a reversed range
			// such as "[z-a]" adds only its two end characters.
			if (pattern.charAt(i) == '[' && i + 4 < pattern.length() && pattern.charAt(i + 4) == ']'
					&& pattern.charAt(i + 2) == '-') {
				chs = pattern.charAt(i + 1);
				che = pattern.charAt(i + 3);
				if (chs > che) {
					tmp += chs;
					tmp += che;
				} else {
					for (; chs <= che; chs++) {
						tmp += chs;
					}
				}
				i += 4;
			} else {
				tmp += pattern.charAt(i);
			}
			i++;
		}

		// From here pattern holds only the literal characters and expanded ranges, while the class
		// flags are checked separately.
		pattern = tmp;
		i = 0;
		while (i < StringUtil.length(str)) {
			// With [DBCS] any character at or above 0x80 is kept without further checks.
			if (bHigh && str.charAt(i) >= 0x80) {
				sRet += str.charAt(i);
				i++;
				continue;
			}
			tmp = str.substring(i, i + 1);
			que: {
				if (bAlpha && tmp.length() == 1) {
					chs = tmp.charAt(0);
					if ('A' <= chs && chs <= 'Z' || 'a' <= chs && chs <= 'z') {
						sRet += chs;
						break que;
					}
				}
				if (bDigit && tmp.length() == 1) {
					chs = tmp.charAt(0);
					if ('0' <= chs && chs <= '9') {
						sRet += chs;
						break que;
					}
				}
				// Characters not taken by a class are kept only if they appear in the literal set.
				if (StringUtil.indexOfNullSafe(pattern, tmp) >= 0)
					sRet += tmp;
			}
			i++;
		}

		if (bFree)
			sRet = normalizeSpaces(sRet, false);
		return sRet;
	}

	public static int indexOf(String str, String pattern) {
		if (str == null || StringUtil.isEmptyString(str))
			return -1;
		// Null or empty text gives -1 before String.indexOf is reached.
		return str.indexOf(pattern);
	}

	public static int indexOfAnyChar(String str, String cSet) {
		// Returns the first position in str holding any character of cSet, or -1.
		return TextUtils2.indexOfAny(str, cSet.toCharArray());
	}

	public static String formatDateString(String pDate, String pPicture) {
		// The date text is wrapped in a VData so formatDateWithMask can read both its number and
		// its text length.
		VData vd = new VData(pDate);
		String res = formatDateWithMask(vd, pPicture);
		return res;
	}

	public static boolean isLetters(String str) {
		// True only for non-empty text whose every character is in CharClass's letter range and
		// not a high character.
		boolean bRet = false;
		if (str == null || StringUtil.isEmptyString(str)) {
			return bRet;
		}

		int len = StringUtil.length(str);
		for (int i = 0; i < len; i++) {
			if (CharClass.isHighChar(str.charAt(i)) || !CharClass.isLetterRange(str.charAt(i))) {
				bRet = false;
				break;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Example: "1.2" against "1.2.1" ties on the first two parts, then the other side has a third
	 * part, so the result is -1.
	 */
	public static int compareVersions(String str, String other) {
		long part, otherPart;

		int i, count, otherCount;
		CWordArray parts = new CWordArray(), otherParts = new CWordArray();
		count = parseNumbers(str, parts);
		otherCount = parseNumbers(other, otherParts);

		// Parts compare as numbers, so 10 beats 9, which a string comparison would not give.
		for (i = 0; i < count && i < otherCount; i++) {
			part = parts.getIntOrZero(i);
			otherPart = otherParts.getIntOrZero(i);
			if (part < otherPart)
				return (-1);
			if (part > otherPart)
				return (1);
		}
		if (otherCount > i)
			return (-1);
		if (count > i)
			return (1);
		return (0);
	}
	
	/**
	 * Returns the text between the first '{' and the next '}'; text with no '{' comes back
	 * unchanged.
	 */
	public static String extractBraced(String str) {
		String sRet = str;
		int iStart, iEnd;
		
		if (str.isEmpty()) return(sRet);
		iStart = StringUtil.indexOfChar(sRet, '{');
		
		if (iStart >= 0) {
			iStart++;
			sRet = StringUtil.removeRange(sRet, 0, iStart);
			iEnd = StringUtil.indexOfChar(sRet, '}');
			// With no closing brace, everything after '{' is kept.
			if (iEnd >= 0) sRet = sRet.substring(0, iEnd);
			// The braced text is run through decrypt with no key; an empty inside gives "" without
			// that call.
			if (!sRet.isEmpty()) sRet = sanitize(sRet);
		}
	
		return(sRet);
	}

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil; null gives "".
	 */
	public static String escapeQuotes(String pStr) {
		String sRet = "";
		char ch;

		if (pStr == null || StringUtil.isEmptyString(pStr)) {
			sRet = "";
			return sRet;
		}
		// When substringFromChar gives null the text is returned as is, without building a copy.
		if (StringUtil.substringFromChar(pStr, '\'') == null) {
			sRet = pStr;
			return sRet;
		}

		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < pStr.length(); i++) {
			ch = pStr.charAt(i);
			buf.append(ch);
			if (ch == '\'')
				buf.append('\'');
		}
		sRet = buf.toString();
		return sRet;
	}

	/**
	 * maxLength 0 means no length limit.
	 */
	public static boolean isNumeric(String str, int maxLength) {
		if (maxLength > 0 && str.length() > maxLength)
			return (false);
		// Leading zeros are rejected: "0.5" and "0" pass, while "05" and "012" fail before any
		// parsing.
		if (str.length() > 2 && !str.startsWith("0.") && str.startsWith("0"))
			return (false);
		if (str.length() == 2 && str.startsWith("0"))
			return (false);

		try {
			// Double.parseDouble also accepts forms such as "1e5", "NaN" and a trailing "d" or
			// "f".
			Double.parseDouble(str);
			return (true);
		} catch (Exception e) {
		}
		try {
			Float.parseFloat(str);
			return (true);
		} catch (Exception e) {
		}
		try {
			Integer.parseInt(str);
			return (true);
		} catch (Exception e) {
		}
		return (false);
	}

	/**
	 * Each pass drops a run of digits and then a run of non-digits; the count goes up only when
	 * the pass leaves text behind, so "12ab34" gives 1.
	 */
	public static int countWords(String str) {
		int n;

		for (n = 0; str != null && !StringUtil.isEmptyString(str); n++) {
			while (!StringUtil.isEmptyString(str)) {
				if (StringUtil.isDigitChar(str.charAt(0)))
					str = StringUtil.dropFirst(str);
				else
					break;
			}
			if (StringUtil.isEmptyString(str))
				break;
			while (!StringUtil.isEmptyString(str)) {
				if (!StringUtil.isDigitChar(str.charAt(0)))
					str = StringUtil.dropFirst(str);
				else
					break;
			}
			if (StringUtil.isEmptyString(str))
				break;
		}
		return (n);
	}

	/**
	 * A leading '?' marks text to pass through raw: the '?' and the whitespace after it are
	 * removed and no quoting is done.
	 */
	public static String quoteString(String str) {
		if (str == null || StringUtil.isEmptyString(str))
			return "";
		char ch = str.charAt(0);
		String ret;
		if (ch != '?') {
			// Otherwise quotes are doubled and the whole wrapped, so it's becomes 'it''s'.
			ret = escapeQuotes(str);
			ret = quoteSingle(ret);
		} else {
			ret = StringUtil.trimLeadingWhitespace(str.substring(1));
		}
		return (ret);
	}

	/**
	 * Characters that are not hex digits count as 0, so "ff" gives 255 and "1G" gives 16; more
	 * than eight digits overflow the int.
	 */
	public static int parseHex(String valueStr) {
		int v, c;
		int i;

		for (v = 0, i = 0; i < valueStr.length(); i++) {
			c = valueStr.charAt(i);
			if (StringUtil.isDigitChar((char) c))
				c -= '0';
			else if ('A' <= c && c <= 'F')
				c -= 'A' - 10;
			else if ('a' <= c && c <= 'f')
				c -= 'a' - 10;
			else
				c = 0;
			v = (v * 16) + c;
		}
		return (v);
	}

	public static int lastIndexOf(String str, String pattern) {
		if (str == null || StringUtil.isEmptyString(str))
			return -1;
		return str.lastIndexOf(pattern);
	}

	// RC4: XORs the data in place with the keystream made from pKey
	public static byte[] rc4Crypt(byte[] pData, long dataSize, String pKey) {
		int i, j, t;

		// Both tables are sized 257; only the first 256 entries are used.
		int key[] = new int[256 + 1];
		int box[] = new int[256 + 1];

		int kb = 0;
		// keySize must be at least 1, or charAt(0) throws on the first pass.
		int keySize = pKey.length();

		for (i = 0; i < 256; i++)
			box[i] = i;

		// The key is repeated to fill 256 slots; a character above 255 keeps its full value and
		// only the sums below are reduced modulo 256.
		for (i = 0; i < 256; i++) {
			if (kb == keySize)
				kb = 0;
			key[i] = pKey.charAt(kb++);
		}

		// Key scheduling: each slot is swapped with one picked by the running sum of box values
		// and key characters.
		for (j = i = 0; i < 256; i++) {
			t = box[i];
			j = (j + t + key[i]) % 256;
			box[i] = box[j];
			box[j] = t;
		}

		i = j = 0;

		// Only the first dataSize bytes are changed; the same array is returned, so the caller's
		// buffer holds the result.
		for (int z = 0; z < dataSize; z++) {
			i++;
			i %= 256;
			t = box[i];
			j = (j + t) % 256;
			box[i] = box[j];
			box[j] = t;
			pData[z] = (byte) (box[(box[i] + t) % 256] ^ pData[z]);
		}

		return pData;
	}
	
	/**
	 * Formats with the profile's rules for pPla places and with thousands separators.
	 */
	public static String formatNumber(double pVal, int pPla) {
		String strVal = formatMoney(pVal, pPla, true);
		return strVal;
	}

	/**
	 * pTime is HHMMSS or HHMM packed in an int: 123456 gives "12:34:56" and 930 gives "09:30".
	 */
	public static String formatTime(int pTime) {
		String strTime;
		if (pTime > 9999)
			strTime = String.format("%02d:%02d:%02d", pTime / 10000, (pTime % 10000) / 100, pTime % 100);
		else
			strTime = String.format("%02d:%02d", pTime / 100, pTime % 100);

		return strTime;
	}

	public static String getUnsafeChars(int nType) {

		// The strings are built from literals once and then reused by every later call.
		if (StringUtil.isEmptyString(unsafeNameChars)) {
			unsafeNameChars = "DemoCorp";
			unsafeNameChars += "\\/:*?\"<>|";
			unsafeNameChars += "SampleApp";
			unsafeNameChars += "[]{}:#$";
			unsafeNameCharsFull = "\\/:*?\"<>|";
			// The full variant is the longer string: an extra group of characters followed by the
			// short string.
			unsafeNameCharsFull += unsafeNameChars;
		}
		if (nType != 0)
			return unsafeNameCharsFull;
		return unsafeNameChars;
	}

	public static String fitToDisplayLength(String str, int length) {
		// The profile flag is passed on, but truncateString cuts by character count.
		return (truncateString(str, length, !CProfile.GetUnicodeLength()));
	}

	public static String fitToCharLength(String str, int length) {
		return (truncateString(str, length, false));
	}

	public static String truncate(String str, int length) {
		String sRet = str;
		// Only text longer than length characters is handed to substringByBytes.
		if (sRet.length() > length)
			sRet = TextUtil.substringByBytes(sRet, 0, length);
		return (sRet);
	}

	/**
	 * trims is a bitmask: 1 trims the start, 2 the end, and 0 is treated as 3 for both.
	 */
	public static String trimWith(String str, int trims) {
		String sRet = str;
		if (trims == 0)
			trims = 3;
		if ((trims & 1) != 0)
			sRet = StringUtil.trimLeadingWhitespace(sRet);
		if ((trims & 2) != 0)
			sRet = StringUtil.trimTrailingWhitespace(sRet);
		return sRet;
	}
	
	/**
	 * Runs decrypt with a null key, so only prefixed or unkeyed RC4 text is decoded.
	 */
	public static String sanitize(String pKey) {
		String sRet = "";
		sRet = decrypt(pKey, null);
		return(sRet);
	}

	public static String formatInt(int iVal) {
		String sRet = "";
		
		sRet = formatIntWithPad(iVal, 0, false);
		return sRet;
	}

	/**
	 * startPos characters are skipped before decoding; null or empty text gives an empty array,
	 * and startPos beyond the length throws.
	 */
	public static byte[] base64DecodeFrom(String str, int startPos) {
		byte[] valid;

		if (str == null || StringUtil.isEmptyString(str)) {
			return new byte[0];
		}

		str = str.substring(startPos);
		valid = com.calralix.core.jcore.util.Base64Util.decodeBase64(str, 0);
		return valid;
	}

	public static void splitQualifier(String str, StringBuffer pKey, StringBuffer pColumn) {
		splitQualifierWith(str, pKey, pColumn, false);
	}
	
	/**
	 * Builds text from a picture whose Y, M and D runs take digits from pYmd (yyyymmdd) and whose
	 * X runs insert the profile site.
	 */
	public static String formatMask(String pPicture, int pYmd) {
		String sRet = "";
		char ch;
		int i;
		int len, reps;

		len = StringUtil.length(pPicture);

		for (i = 0; i < len; i++) {
			// Letters match in any case; other characters are copied unchanged.
			ch = pPicture.toUpperCase().charAt(i);
			if (CharClass.isQuote(ch)) {
				// quoted text is copied up to the closing quote
				while (++i < len && pPicture.charAt(i) != ch)
					sRet += pPicture.charAt(i);
				continue;
			}
			// A run of the same letter forms one field whose width is its length, so "YY" keeps
			// the last two year digits.
			if ((ch == 'Y' || ch == 'M' || ch == 'D' || ch == 'X')) {
				i++;
				reps = 1;

				while (i < len && pPicture.toUpperCase().charAt(i) == ch) {
					reps++;
					i++;
				}
			} else {
				sRet += pPicture.charAt(i);
				continue;
			}

			if (ch == 'X')
				sRet += CProfile.GetSite();
			else if (ch == 'Y' || ch == 'M' || ch == 'D') {
				int val = 0;
				if (ch == 'Y') val = pYmd / 10000;
				else if (ch == 'M') val = (pYmd % 10000) / 100;
				else if (ch == 'D') val = pYmd % 100;
				String fmt = String.format("%%0%dd", reps);
				String sNum = String.format(fmt, val);
				sNum = StringUtil.rightSubstring(sNum, reps);
				sRet += sNum;
			}
			// The inner loop stopped on the first character after the run; stepping back lets the
			// for loop's i++ land on it.
			i--;
		}
		return (sRet);
	}

	public static boolean isNumericData(VData data) {
		return (TextUtils2.isNumeric(data.getM_str(), 0));
	}

	/**
	 * CR is dropped and LF becomes "{+}" so each value stays on one line.
	 */
	public static String escapeCsv(String str, boolean qualified) {
		String sRet = str;

		sRet = replaceLiteral(sRet, "\r", "");
		sRet = replaceLiteral(sRet, "\n", "{+}");
		if (!qualified) {
			// Unqualified output marks tabs as "{|}" and does no quoting.
			sRet = replaceLiteral(sRet, "\t", "{|}");
			return (sRet);
		}

		if (indexOfChar(sRet, '"') >= 0) {
			// Qualified output doubles embedded quotes and wraps the value, so a"b becomes "a""b";
			// a value with a comma but no quote is only wrapped.
			sRet = replaceLiteral(sRet, "\"", "\"\"");
			sRet = StringUtil.insertChar(sRet, 0, '"');
			sRet += '"';
		} else if (indexOfChar(sRet, ',') >= 0) {
			sRet = StringUtil.insertChar(sRet, 0, '"');
			sRet += '"';
		}
		return (sRet);
	}
	
	/**
	 * Example: "tbl . col" gives key "tbl" and column "col".
	 */
	public static void splitQualifierWith(String str, StringBuffer pKey, StringBuffer pColumn, boolean pNoLit) {
		int dot;
		char c;

		// Both buffers are cleared first, so earlier contents never leak into the result.
		pKey.setLength(0);
		pColumn.setLength(0);
		dot = indexOfChar(str, '.');
		// A dot at the end, a double dot or no dot leaves the text unsplit; pNoLit chooses which
		// buffer gets it whole.
		if (dot >= 0 && dot < str.length() - 1) {
			c = str.charAt(dot + 1);
			if (c != '.') {
				pKey.append(StringUtil.trimTrailingWhitespace(StringUtil.left(str, dot)));
				pColumn.append(StringUtil.trimLeadingWhitespace(StringUtil.substringFrom(str, dot + 1)));
				return;
			}
		}
		if (pNoLit)
			pColumn.append(str);
		else
			pKey.append(str);
	}

	public static String defaultUnsafeChars() {
		return getUnsafeChars(0);
	}

	public static int lastIndexOfChar(String str, char ch) {
		if (str == null || StringUtil.isEmptyString(str))
			return -1;
		return str.lastIndexOf(ch);
	}

	public static String trimWithDefault(VData data) {
		return trimWith(data.getM_str(), 0);
	}
	
	/**
	 * Example: "name DESC" leaves "name" in the buffer and returns true; text without a space is
	 * left as is and gives false.
	 */
	public static boolean extractDescending(StringBuffer pStr) {
		boolean bRet = false;

		int sp = indexOfCharBuffer(pStr, ' ');
		if (sp < 0)
			return (bRet);
		// Text after the first space is compared ignoring case and whitespace at both ends.
		String sDesc = trimDefault(StringUtil.substringFromBuffer(pStr, sp + 1));
		String sTmp = pStr.substring(0, sp);
		pStr.setLength(0);
		pStr.append(sTmp);
		bRet = StringUtil.compareIgnoreCase(sDesc, "desc") == 0;
		return (bRet);
	}

	public static boolean isEmptyDateValue(VData data) {
		// True for null, empty or placeholder text such as zeros or spaces with separators.
		return (isEmptyDate(data.getM_str()));
	}

	/**
	 * Example: "001234567.89" gives "1,234,567.89"; ".5" gives "0.5".
	 */
	public static String addThousandsSeparators(String str, boolean pDelim) {
		char ch;

		// Anything other than digits, '.' and '-' is removed, so text that already has separators
		// can be passed in again.
		for (int i = 0; i < str.length();) {
			ch = str.charAt(i);
			if (StringUtil.isDigitChar(ch) || ch == '.' || ch == '-')
				i++;
			else
				str = StringUtil.removeCharAt(str, i);
		}

		if (str.length() < 2)
			return str;

		int s = 0;
		if (str.charAt(0) == '-')
			s++;
		// Leading zeros after an optional minus sign are removed, except the one right before '.'.
		while (str.charAt(s) == '0') {
			if (s + 1 < str.length())
				ch = str.charAt(s + 1);
			else
				ch = '\0';
			if (ch == '.')
				break;
			str = StringUtil.removeCharAt(str, s);
			if (str.length() < 2) {
				// A lone "-" left after stripping "-0" becomes "0" unless pDelim is set.
				if (!pDelim && str.equals("-"))
					str = "0";
				return str;
			}
		}

		if (str.length() < 2)
			return str;

		// A leading dot, or a minus not followed by a digit, gets a "0" inserted at s.
		if (str.charAt(0) == '.' || str.charAt(0) == '-' && !StringUtil.isDigitChar(str.charAt(1)))
			str = StringUtil.insertString(str, s, "0");

		int p = StringUtil.indexOfChar(str, '.');
		if (p < 0)
			p = str.length();
		// A comma goes in every three digits left of the dot, but only where a digit precedes the
		// spot, so "-123456" gives "-123,456" with no comma after the sign.
		for (p -= 3; p > 0 && (p <= 0 || StringUtil.isDigitChar(str.charAt(p - 1))); p -= 3)
			str = StringUtil.insertString(str, p, ",");
		return str;
	}

	public static String trimAndUnescape(String str, char ch) {
		String sRet = "";
		sRet = StringUtil.trimLeadingWhitespace(str);
		// A zero ch skips the extra trimming; otherwise leading ch characters and the whitespace
		// after them go too.
		if (ch != '\0') {
			sRet = StringUtil.trimLeadingChar(sRet, ch);
			sRet = StringUtil.trimLeadingWhitespace(sRet);
		}
		return sRet;
	}

	public static String emptyString() {
		String sRet = "";
		return sRet;
	}

	public static String removeChar(String str, char pChar) {
		// A zero upper bound makes removeCharRange use pChar for both ends.
		String sRet = removeCharRange(str, pChar, (char) 0);
		return sRet;
	}
	
	public static String filterBuffer(StringBuffer pRef, String pPattern) {
		String sRet = filterChars(pRef.toString(), pPattern);
		return sRet;
	}

	/**
	 * Acts only when the text is enclosed in a matching pair of quote characters; otherwise it is
	 * returned as given.
	 */
	public static String unescapeString(String str, boolean bReplace) {
		String sRet = "";
		char ch, dQuote;
		int i, l;

		if (str == null || StringUtil.isEmptyString(str))
			return sRet;
		sRet = str;
		l = sRet.length();
		if (l < 2)
			return sRet;
		dQuote = sRet.charAt(0);
		if (CharClass.isQuote(dQuote) && dQuote == sRet.charAt(l - 1)) {
			sRet = StringUtil.removeCharAt(sRet, l - 1);
			sRet = StringUtil.removeCharAt(sRet, 0);

		} else {
			return sRet;
		}
		i = 0;
		// The bound stops one short of the end, so the last character never starts an escape.
		while (i < sRet.length() - 1) {
			if (bReplace && sRet.charAt(i) == '\\') {
				// The backslash is removed, so the escape letter now sits at i and is replaced in
				// place.
				sRet = StringUtil.removeCharAt(sRet, i); /* \x --> x */
				if (i < sRet.length()) {
					char sq = 0;
					if (sRet.charAt(i) == 'r') {
						ch = '\r';
						sq = ch;
					} else if (sRet.charAt(i) == 'n') {
						ch = '\n';
						sq = ch;
					} else if (sRet.charAt(i) == 't') {
						ch = '\t';
						sq = ch;
					} else if (i + 1 < sRet.length() && (sRet.charAt(i) == 'x' || sRet.charAt(i) == 'X')) {
						// \xHH: up to two hex digits
						int val = 0, com = 0;
						for (int j = 1; j < 3; j++) {
							if (i + j >= sRet.length())
								break;
							ch = CharClass.toUpper(sRet.charAt(i + j));
							if (StringUtil.isDigitChar(ch) || 'A' <= ch && ch <= 'F') {
								val *= 16;
								if (StringUtil.isDigitChar(ch))
									val += ch - '0';
								else
									val += ch - 'A' + 10;
								com++;
								continue;
							} else
								break;
						}
						// A zero value leaves the 'x' and its digits as text; otherwise the first
						// character becomes the value and the com digits after it are removed, so
						// \x41 becomes A.
						if (val != 0) {
							sRet = StringUtil.setCharAt(sRet, i, (char) val);
							int d = i + 1;
							int s = com;
							sRet = StringUtil.removeRange(sRet, d, s);
						}
					} else if ('0' <= sRet.charAt(i) && sRet.charAt(i) <= '7') {
						// \ooo: up to three octal digits
						int val = 0, com = 0;
						for (int j = 0; j < 3; j++) {
							if (i + j >= sRet.length())
								break;
							try {
								ch = sRet.charAt(i + j);
								if (ch < '0' || ch > '7')
									break;
								val *= 8;
								val += ch - '0';
							} catch (Exception e) {
								D.w(e.getMessage());
							}
							com++;
						}
						// Example: \101 gives A; the first digit is replaced and the other com-1
						// digits are removed; an all-zero sequence stays as digits.
						if (val != 0) {
							sRet = StringUtil.setCharAt(sRet, i, (char) val);
							if (com > 1) {
								int d = i + 1;
								int s = com - 1;
								sRet = StringUtil.removeRange(sRet, d, s);
							}
						}
					}
					if (sq != 0)
						sRet = StringUtil.setCharAt(sRet, i, sq);
				}
			} else if (sRet.charAt(i) == dQuote && CharClass.isQuote(sRet.charAt(i))) {

				// A doubled quote of the enclosing kind collapses to one, so 'a''b' gives a'b.
				if (sRet.charAt(i) == sRet.charAt(i + 1))
					sRet = StringUtil.removeCharAt(sRet, i);
			}
			i++;
		}
		return sRet;
	}

	public static int indexOfChar(String str, char pChar) {
		if (str == null || StringUtil.isEmptyString(str))
			return -1;
		return str.indexOf(pChar);
	}

	/**
	 * Searches the buffer's current text, or returns -1 when it is empty.
	 */
	public static int indexOfCharBuffer(StringBuffer pRef, char pChar) {
		int iRet = indexOfChar(pRef.toString(), pChar);
		return iRet;
	}

	/**
	 * Replaces every match of pSubStr ignoring case, treating it as literal text rather than a
	 * regex.
	 */
	public static String replaceText(String str, String pSubStr, String pReplacement) {
		String sRet = "", s = "";
		int pos, i = 0, l;

		// A CRLF pattern removes all CR characters and replaces each LF, so lone LF line breaks
		// are replaced too.
		if (StringUtil.compareStrings(pSubStr, "\r\n") == 0) {
			sRet = str.replaceAll("\r", "");
			sRet = sRet.replaceAll("\n", Matcher.quoteReplacement(pReplacement));
			return (sRet);
		}

		// When the text has CRLF after its first character, each two-character backslash-r
		// sequence is removed from both the text and the pattern.
		if (str != null && str.indexOf("\r\n") > 0) {
			s = str.replaceAll("\\\\r", "");
			sRet = pSubStr.replaceAll("\\\\r", "");
		} else {
			s = str;
			sRet = pSubStr;
		}
		try {
			// Matcher.quoteReplacement throws on a null replacement; the catch then falls through
			// to the loop below, which deletes matches instead.
			sRet = s.replaceAll("(?i)" + Pattern.quote(sRet), Matcher.quoteReplacement(pReplacement));
			return (sRet);
		} catch (Exception ee) {
		}
		l = sRet.length();
		while (i < s.length()) {
			// The fallback also compares ignoring case, one position at a time.
			if (StringUtil.regionNotEqualsIgnoreCase(s.substring(i), sRet, l)) {
				i++;
				continue;
			}
			pos = i;
			s = StringUtil.removeRange(s, pos, l);
			if (pReplacement != null) {
				s = StringUtil.insertString(s, pos, pReplacement);
				// Skips past the inserted text so a replacement that contains the pattern is not
				// matched again.
				i += StringUtil.length(pReplacement) - 1;
			} else
				i--;
			i++;
		}
		sRet = s;
		return sRet;
	}

	public static int indexOfAny(String str, char[] chars) {
		int i = 0;
		char ch, c;

		// An empty character set gives -1 without scanning.
		if (chars.length < 1)
			return -1;
		for (i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			for (char element : chars) {
				c = element;
				if (ch == c)
					return i;
			}
		}
		return -1;
	}
	
	public static String formatDecimal(double pVal, int pPla) {
		// Flag 1 rounds half up with no factor.
		String sRet = formatDecimalCore(pVal, pPla, 1, 0);
		return sRet;
	}
	
	public static String formatDecimalWithFlags(double pVal, int pPla, int iOpts) {
		String sRet = formatDecimalCore(pVal, pPla, iOpts, 0);
		return sRet;
	}
	
	// iOpts: 1 rounds half up, 2 truncates, 4 rounds up, 0x10 drops trailing zeros of the fraction
	public static String formatDecimalCore(double pVal, int pPla, int iOpts, int factor) {
		double xVal;
		String sRet = "", sFormat, sTmp, sNum = "";
		int iVal, iTmp;
		boolean doIt = false, bNeg = false;
		int dotPos;

		// pPla above 8 is capped; a negative pPla divides by ten per step and appends that many
		// zeros, so 12345 with -2 gives "12300".
		if (pPla > 8) {
			pPla = 8;
		} else  if (pPla < 0){
			for (; pPla < 0; pPla++) {
				pVal /= 10;
				sNum += "0";
			}
			pPla = 0;
		}
		
		// The sign is set aside and restored at the end only if the result is nonzero, so -0.001
		// at 2 places gives "0.00".
		if (pVal < 0) {
			pVal *= -1;
			bNeg = true;
		}

		double xNum;

		// work on the value as read back from its plain text form
		sTmp = formatDouble(pVal);
		pVal = StringUtil.parseLeadingDouble(sTmp);

		// A factor above 1 rounds to a multiple of it: 1234 with factor 100 gives 1200 under flag
		// 1 (remainder 0.34 is under 0.5) and 1300 under flag 4.
		if (factor > 1) {
			sRet = String.format("%f", pVal / factor);
			iTmp = StringUtil.indexOfChar(sRet, '.');
			if (iTmp >= 0) sRet = sRet.substring(0, iTmp);
			xNum = StringUtil.parseLeadingDouble(sRet) * factor;
			
			xVal = (pVal - xNum) / factor;
			doIt = (iOpts & 4) != 0 && xVal > 0 || (iOpts & 1) != 0 && xVal >= 0.5;
			if (doIt) xNum = xNum + factor;
			sRet = "" + Math.round(xNum);
			if (bNeg) sRet = "-" + sRet;
			sRet = sRet + sNum;
			return (sRet);
		}
		
		double xDiv=1;
		// Round up: any nonzero digit past pPla adds one unit in the last place, so 1.231 at 2
		// places becomes 1.241 and is cut to "1.24".
		if ((iOpts & 4) != 0) {
			sRet = String.format("%f", pVal);
			iTmp = StringUtil.indexOfChar(sRet, '.');
			if (iTmp >= 0) {
				sTmp = StringUtil.substringFrom(sRet, iTmp + pPla + 1);
				iTmp = StringUtil.parseIntValue(sTmp);
				if (iTmp > 0) {
					xDiv = 1.0;
					for (int i=0; i<pPla; i++) {
						xDiv = xDiv / 10;
					}
					pVal += xDiv;
				}
			}
			sRet = String.format("%f", pVal);
			iTmp = StringUtil.indexOfChar(sRet, '.');
			if (sRet.length() > iTmp + pPla) {
				sRet = sRet.substring(0, iTmp + pPla + 1);
			} else {
				sRet += "00000000";
				sRet = sRet.substring(0, iTmp + pPla + 1);
			}

		} else if ((iOpts & 2) == 0) {
			// Half up: the value is scaled by 10^pPla, and if scaling back gives exactly the same
			// double, Math.round of the scaled value is used with the dot put back in.
			if (pPla < 1) {
				sRet = "" + Math.round(pVal);
			} else if (pVal == 0) {
				sFormat = "%." + pPla + "f";
				sRet = String.format(sFormat, pVal);
			} else {
				xDiv = 1.0;
				for (int i=0; i<pPla; i++) {
					xDiv = xDiv * 10;
				}
				sNum = String.format("%f", pVal * xDiv);
				xNum = StringUtil.parseLeadingDouble(sNum);
				double xTmp = xNum / xDiv;
				boolean bWrong = (xTmp != pVal);
				if (!bWrong) {					
					sRet = "" + Math.round(xNum);
					iVal = sRet.length();
					// Zeros are prepended until a digit precedes the dot: 0.5 at 2 places becomes
					// "50", then "050", then "0.50".
					for (iTmp=iVal; iTmp<=pPla; iTmp++) {
						sRet = "0" + sRet;
					}
					iVal = sRet.length() - pPla;
					sRet = StringUtil.insertString(sRet, iVal, ".");
				} else {
					// When the scaled value does not round-trip, String.format does the rounding
					// instead.
					sFormat = "%." + pPla + "f";
					sRet = String.format(sFormat, pVal);
				}
			}
		} else {
			// Truncate: the "%f" text, which carries six places, is cut after pPla places.
			sRet = String.format("%f", pVal);
			iTmp = StringUtil.indexOfChar(sRet, '.');
			if (sRet.length() > iTmp + pPla) {
				sRet = sRet.substring(0, iTmp + pPla + 1);
			} else {
				sRet += "00000000";
				sRet = sRet.substring(0, iTmp + pPla + 1);
			}
		}
		
		dotPos = StringUtil.indexOfChar(sRet, '.');		
		if (pPla < 1) {
			if (dotPos > 0) sRet = sRet.substring(0, dotPos);
			sRet += sNum;
		} else {
			// Trailing characters outside 1-9 are removed back to the dot, so "1.50" gives "1.5",
			// "2.00" gives "2", and "10.00" gives "10".
			if ((iOpts & 0x10) != 0) {
				iTmp = sRet.length()-1;
				while (iTmp >= dotPos) {
					if ('1' > sRet.charAt(iTmp) || sRet.charAt(iTmp) > '9') iTmp--;
					else break;
				}
				sRet = sRet.substring(0, iTmp+1);
			}
		}
		if (bNeg) {
			xNum = StringUtil.parseLeadingDouble(sRet); 
			if (xNum != 0) sRet = "-" + sRet;
		}
		return sRet;
	}
	
	public static String formatDouble(double pVal) {
	
		// Whole values within int range print as plain integers; larger ones fail the check
		// because the cast saturates, and take the profile format.
		int iVal = (int) pVal;
		String strVal = "";
		
		if (iVal == pVal) return String.format("%d", iVal);
		
		strVal = new String();
		strVal = String.format(CProfile.GetDefaultDecimalFormat(), pVal);
		
		int dotPos = StringUtil.indexOfChar(strVal, '.');
		if (dotPos < 0)
			return strVal;
		// Trailing zeros of the fraction are removed, along with the dot if nothing else remains
		// after it.
		int trims = strVal.length();
		trims--;
		while (trims > dotPos && strVal.charAt(trims) == '0')
			trims--;
		strVal = strVal.substring(0, trims > dotPos ? trims + 1 : trims);
		
		return strVal;
	}
	
	/**
	 * Pads with spaces to length; longer text is cut to length characters and equal-length text is
	 * returned as is.
	 */
	public static String padRight(String pStr, int length) {
		String sRet = "";
		
		int i = pStr.length();

		if (pStr.length() == length) {
			sRet = pStr;
			return sRet;
		} else if (pStr.length() > length) {
			sRet = fitToCharLength(pStr, length);
			return sRet;
		}

		length -= i;
		if (length > 0) {
			sRet = StringUtil.repeatChar(' ', length);
			sRet = pStr + sRet;
		}
		return sRet;
	}

	public static String formatIntValue(int pInt) {
		String sRet = "";
		String strVal = "";
		VData vd = new VData(pInt);
		
		// A null mask selects the default slash layout in formatDateWithMask.
		strVal = TextUtils2.formatDateWithMask(vd, (String) null);
		
		sRet = strVal;
		return sRet;
	}

	public static String formatDateValue(VData data) {
		String sRet = "";

		sRet = formatDateWithMask(data, (String) null);
		return sRet;
	}
	
	/**
	 * The number is read from the VData's int and its text length; the mask is unquoted first, so
	 * a null or empty picture gives the default layout.
	 */
	public static String formatDateWithMask(VData data, String pPicture) {
		String strDate = "";
		int iDate = 0;
		String sTmp = "", sMask = "";
		char ch;
		int i, l;
		int val, reps;
		String sNum = "";
		int year, month, day;
		
		iDate = data.getM_int();
		sMask = unquote(pPicture);

		if (StringUtil.isEmptyString(sMask) == true) {
			sTmp = data.getM_str();
			// Text of up to 4 characters is read as two 2-digit parts, up to 6 as a 4-digit and a
			// 2-digit part, and longer text as year/month/day.
			if (sTmp.length() <= 4) {
				strDate = String.format("%02d/%02d", iDate / 100, iDate % 100);
			} else if (sTmp.length() <= 6) {
				strDate = String.format("%04d/%02d", iDate / 100, iDate % 100);
			} else {
				strDate = String.format("%04d/%02d/%02d", iDate / 10000, (iDate / 100) % 100, iDate % 100);
			}
			// The profile's date separator replaces each slash.
			sTmp = CProfile.GetDateMask();
			if (!sTmp.equals("/"))
				strDate = replaceLiteral(strDate, "/", sTmp);
			return strDate;

		} else {
			// A value of 5 or 6 digits is treated as year and month and gets a day part of 00.
			if (iDate > 9999 && iDate <= 999999)
				iDate *= 100;
		}

		year = iDate / 10000;
		month = (iDate / 100) % 100;
		day = iDate % 100;

		l = sMask.length();
		for (i = 0; i < l; i++) {
			// Mask letters match in any case; quoted text is copied as is.
			ch = sMask.toUpperCase().charAt(i);
			if (CharClass.isQuote(ch)) {
				// quoted text is copied up to the closing quote
				while (++i < l && sMask.charAt(i) != ch)
					strDate += sMask.charAt(i);
				continue;
			}
			if (ch == 'Y' || ch == 'M' || ch == 'D' || ch == 'W') {
				i++;
				reps = 1;

				while (i < l && sMask.toUpperCase().charAt(i) == ch) {
					reps++;
					i++;
				}
			} else {
				strDate += sMask.charAt(i);
				continue;
			}

			// Year and day are zero-padded to the run length and cut to its last digits, so "YY"
			// keeps two year digits.
			if (ch == 'Y' || ch == 'D') {
				if (reps > 0) {
					sNum = String.format("%%0%dd", reps);
					val = ch == 'Y' ? year : day;
					sNum = String.format(sNum, val);
					if (sNum.length() > reps) sNum = StringUtil.rightSubstring(sNum, reps);
				} else {
					val = ch == 'Y' ? year : day;
					sNum = String.format("%d", val);
				}
				strDate += sNum;
			} else if (ch == 'M') {
				// "MM" gives the month number; any other run gives the month name from
				// HolidayCalendar, cut to three characters for "MMM".
				if (reps == 2) {
					sNum = String.format("%%0%dd", reps);
					sNum = String.format(sNum, month);
					sTmp = StringUtil.rightSubstring(sNum, reps);
				} else {
					sTmp = HolidayCalendar.monthName(month);
					if (reps == 3 && sTmp.length() > 3) {
						sTmp = sTmp.substring(0, 3);
					}
				}
				strDate += sTmp;
			} else if (ch == 'W') {
				// The weekday comes from the full yyyymmdd value; a run length other than 2 is
				// passed as the name flag, and "WWW" keeps three characters.
				val = HolidayCalendar.dayOfWeek(iDate);
				sTmp = HolidayCalendar.dayName(val, reps != 2);
				if (reps == 3 && sTmp.length() > 3) {
					sTmp = sTmp.substring(0, 3);
				}
				strDate += sTmp;
			}
			// Steps back so the for loop's i++ lands on the character after the run.
			i--;
		}
		
		return strDate;
	}
	
	/**
	 * pPla is a profile decimal setting: it chooses the place count, rounding mode and zero
	 * trimming; zero or below formats the plain value.
	 */
	public static String formatMoney(double pVal, int pPla, boolean pDelim) {
		String sVal = "";
		int iTmp;
		
		if (pPla > 0) {
			int iSize = CProfile.GetDecimalSize(pPla);
			switch (CProfile.GetDecimalType(pPla)) {
			case 1:
				iTmp = 2; // truncate
				break;
			case 2:
				iTmp = 4; // round up
				break;
			default:
				iTmp = 1; // round half up
				break;
			}
			if (CProfile.GetDecimalFormat(pPla) == 2)
				iTmp |= 0x10; // drop trailing zeros
			sVal = formatDecimalWithFlags(pVal, iSize, iTmp);
		} else {
			sVal = formatDouble(pVal);			
		}
	
		if (pDelim) {
			sVal = formatNumberGrouped(sVal);
		}
		
		return sVal;
	}
	
	public static String formatIntPadded(int iVal, int fillOutLength) {
		String sRet = formatIntWithPad(iVal, fillOutLength, false);
		return sRet;
	}
	
	public static String formatIntWithPad(int iVal, int fillOutLength, boolean pDelim) {
		String sRet = "", sFormat = "";

		// Zero padding counts a minus sign in the width, so -7 with length 3 gives "-07"; grouping
		// is applied only when no padding is asked for.
		if (fillOutLength > 0) {
			sFormat = "%";
			sFormat += "0" + fillOutLength;
			sFormat += "d";
			sRet = String.format(sFormat, iVal);
		} else {
			sRet = String.format("%d", iVal);
			if (pDelim)
				sRet = formatNumberGrouped(sRet);
		}
		return sRet;
	}

	// Collects the digit groups of pSubject into wa and returns their count.
	public static int parseNumbers(String pSubject, CWordArray wa) {
		int n;
		int value = 0;
		boolean digits = false;

		// The array is reset, so it holds only this call's groups.
		wa.reset();

		for (n = 0; pSubject != null && !StringUtil.isEmptyString(pSubject); n++) {
			value = 0;
			digits = false;
			while (!StringUtil.isEmptyString(pSubject)) {
				if (StringUtil.isDigitChar(pSubject.charAt(0))) {
					value = (value * 10) + pSubject.charAt(0) - '0';
					pSubject = StringUtil.dropFirst(pSubject);
					digits = true;
				} else
					break;
			}
			if (StringUtil.isEmptyString(pSubject))
				break;
			while (!StringUtil.isEmptyString(pSubject)) {
				if (!StringUtil.isDigitChar(pSubject.charAt(0)))
					pSubject = StringUtil.dropFirst(pSubject);
				else
					break;
			}
			if (StringUtil.isEmptyString(pSubject))
				break;
			// A group is appended only after the separator that follows it has been skipped.
			wa.appendLong(value);
		}
		if (digits) {
			wa.appendLong(value);
		}
		return (wa.getCount());
	}
	
	public static boolean isNumericWithLength(VData data, int pLength) {
		boolean bRet = TextUtils2.isNumeric(data.getM_str(), pLength);
		return bRet;
	}
	
	/**
	 * With bAll false, control characters become spaces and every run of spaces becomes one: "a \t
	 * b" gives "a b".
	 */
	public static String normalizeSpaces(String str, boolean bAll) {
		String sRet = "";
		int i, l;
		char ch, br = 0;

		if (!bAll) {
			str = trimDefault(str);
			l = str.length();
			br = ' ';
			for (i = 0; i < l; i++) {
				ch = str.charAt(i);
				if (ch < ' ')
					ch = ' ';
				if (br != ' ' || ch != ' ') {
					sRet += ch;
					br = ch;
				}
			}

		} else {
			// With bAll true, only the end is trimmed; a space after an ordinary character is
			// dropped unless the next non-space is a closing bracket, while spaces after '.' or a
			// bracket are kept.
			str = trimWith(str, 2);
			l = str.length();
			i = 0;
			while (i < l) {
				ch = str.charAt(i);
				if (ch < ' ')
					ch = ' ';
				if (ch == ' ' && br != 0) {
					// Looks past the run of spaces to decide whether this space is kept.
					int k = i + 1;
					while (k < l) {
						if (str.charAt(k) == ' ') {
							++k;
							continue;
						}
						if (StringUtil.substringFromChar(")]}>", str.charAt(k)) != null) {
							br = 0;
						}
						break;
					}
					if (br != 0) {
						++i;
						continue;
					}
					br = 0;
				}
				sRet += ch;
				if (ch != ' ') {
					// br 0 after '.' or a bracket keeps the next space; br 1 after any other
					// character drops it.
					if (StringUtil.substringFromChar(".()[]{}<>", ch) != null) {
						br = 0;
					} else {
						br = 1;
					}
				}
				i++;
			}
		}
		return sRet;
	}

	/**
	 * type 1 pads on the left: ("7", 3, '0', 1) gives "007"; text already at least length long is
	 * returned unchanged.
	 */
	public static String padString(String str, int length, char pad, int type) {
		String sRet = "", s = "";

		if (str.length() >= length) {
			sRet = str;
			return sRet;
		}
		s = StringUtil.repeatChar(pad, length - str.length());
		if (type == 1)
			sRet = s + str;
		else
			sRet = str + s;
		return sRet;
	}

	/**
	 * Removes each character from p to q inclusive; a q of 0 means only p itself.
	 */
	public static String removeCharRange(String str, char p, char q) {
		int i;
		char ch;

		if (q == 0)
			q = p;
		i = 0;
		while (i < str.length()) {
			ch = str.charAt(i);
			if (p <= ch && ch <= q) {
				str = str.substring(0, i) + str.substring(i + 1);
				// Stepping back offsets the i++ below, so the character moved into slot i is
				// checked too.
				i--;
			}
			i++;
		}
		return str;
	}

	public static String replaceChar(String str, String pSubStr, char pNewChar) {
		String sRet = "";

		sRet = replaceLiteral(str, pSubStr, "" + pNewChar);
		return sRet;
	}
	
	/**
	 * Works like replaceText, but the regex path matches case-sensitively; the fallback loop, used
	 * when the replacement is null, ignores case and deletes matches.
	 */
	public static String replaceLiteral(String str, String pSubStr, String pReplacement) {
		String sRet = "", s = "";
		int pos, i = 0, l;

		if (StringUtil.compareStrings(pSubStr, "\r\n") == 0) {
			sRet = str.replaceAll("\r", "");
			sRet = sRet.replaceAll("\n", Matcher.quoteReplacement(pReplacement));
			return (sRet);
		}

		if (str != null && str.indexOf("\r\n") > 0) {
			s = str.replaceAll("\\\\r", "");
			sRet = pSubStr.replaceAll("\\\\r", "");
		} else {
			s = str;
			sRet = pSubStr;
		}
		try {
			sRet = s.replaceAll(Pattern.quote(sRet), Matcher.quoteReplacement(pReplacement));
			return (sRet);
		} catch (Exception ee) {
		}
		l = sRet.length();
		while (i < s.length()) {
			if (StringUtil.regionNotEqualsIgnoreCase(s.substring(i), sRet, l)) {
				i++;
				continue;
			}
			pos = i;
			s = StringUtil.removeRange(s, pos, l);
			if (pReplacement != null) {
				s = StringUtil.insertString(s, pos, pReplacement);
				i += StringUtil.length(pReplacement) - 1;
			} else
				i--;
			i++;
		}
		sRet = s;
		return sRet;
	}


	public static String truncateString(String str, int length, boolean bDbcsOnly) {
		// Cuts by char count only, so a surrogate pair can be split at the boundary.
		return (str.length() > length ? str.substring(0, length) : str);
	}

	public static char[] bytesToText(byte[] pVal, int iLen) {
		// Base64-encodes every byte of pVal.
		String sRet = com.calralix.core.jcore.util.Base64Util.encodeBase64ToString(pVal);
		return (sRet.toCharArray());
	}
	
	public static char[] charsToCharset(char[] pCh, int pLen) {
		// The characters are trimmed, turned into platform-charset bytes and Base64-encoded.
		String sRet = new String(pCh);
		byte[] s = sRet.trim().getBytes();
		sRet = com.calralix.core.jcore.util.Base64Util.encodeBase64ToString(s);
		return (sRet.toCharArray());
	}
	
	public static boolean isLettersOrDigits(String str) {
		// True only for non-empty text whose every character is a letter or digit by CharClass and
		// not a high character.
		boolean bRet = false;
		if (str == null || StringUtil.isEmptyString(str)) {
			return bRet;
		}

		int len = StringUtil.length(str);
		for (int i = 0; i < len; i++) {
			if (CharClass.isHighChar(str.charAt(i)) || !CharClass.isLetterOrDigit(str.charAt(i))) {
				bRet = false;
				break;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean isDigits(String str) {
		// True only for non-empty text made entirely of digit characters that are not high
		// characters.
		boolean bRet = false;
		if (str == null || StringUtil.isEmptyString(str)) {
			return bRet;
		}

		int len = StringUtil.length(str);
		for (int i = 0; i < len; i++) {
			if (CharClass.isHighChar(str.charAt(i)) || !StringUtil.isDigitChar(str.charAt(i))) {
				bRet = false;
				break;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * True for null or empty text, or text made of its first character (space or '0') plus '/',
	 * '-', ':' and, after a leading '0', '.': "0000/00/00" and "  /  " are empty, " ." is not.
	 */
	public static boolean isEmptyDate(String pDate) {

		char first, ch;
		int i, len;
		if (pDate == null)
			return true;
		len = StringUtil.length(pDate);
		if (len < 1)
			return true;
		first = pDate.charAt(0);
		if (first != ' ' && first != '0')
			return false;
		for (i = 0; i < len; i++) {
			ch = pDate.charAt(i);
			if (ch != '/' && ch != '-' && ch != ':' && (first != '0' || ch != '.') && ch != first)
				return false;
		}
		return true;
	}

	public static boolean isNumericText(String str) {
		return (TextUtils2.isNumeric(str, 0));
	}

	public static boolean isSingleByte(String str) {
		// Empty text gives true; the first high character gives false.
		for (char c : str.toCharArray()) {
			if (CharClass.isHighChar(c)) {
				return false;
			}
		}

		return true;
	}
	
	public static boolean isTrue(String str) {

		boolean bRet = false;
		if (str == null || StringUtil.isEmptyString(str)) {
			return bRet;
		}

		char ch = str.charAt(0);
		// Only the first character matters, so "yes", "True" and "1abc" are all true.
		if (ch == '1' || ch == 'Y' || ch == 'y' || ch == 'T' || ch == 't')
			bRet = true;
		return bRet;
	}
	
	public static String stripBrackets(String pKey) {
		String sRet = pKey;
		int l;

		l = sRet.length();
		if (l < 2)
			return sRet;
		// Brackets are removed only when both are present: "[x]" gives "x" and "[x" is unchanged.
		if (sRet.charAt(0) == '[' && sRet.charAt(--l) == ']') {
			sRet = sRet.substring(1, l);
		}
		return sRet;
	}
	
	public static String unquote(String str) {
		// Escape sequences are resolved as well as the enclosing quotes removed.
		String sRet = unescapeString(str, true);
		return sRet;
	}
	
	public static String formatNumberGrouped(String str) {
		String sRet = "";
		// pDelim false turns a lone "-" left after stripping zeros into "0".
		sRet = addThousandsSeparators(str, false);
		return sRet;
	}

	public static String quoteSingle(String pKey) {
		String sRet = String.format("'%s'", pKey);
		return sRet;
	}

	public static String trimDefault(String str) {
		// Trims whitespace at both ends.
		String sRet = trimWith(str, 0);
		return sRet;
	}
	
	public static String decodeText(String sToken) {
		String sRet;
		// Decodes Base64 and builds the text with the platform charset.
		byte[] pVal = com.calralix.core.jcore.util.Base64Util.decodeBase64(sToken, 0);
		sRet = new String(pVal);
		return (sRet);
	}
	
	public static int displayLength(String str) {
		int iRet = 0;
		if (str == null || StringUtil.isEmptyString(str)) {
			return iRet;
		}
		// Without the profile's Unicode-length setting, characters above 255 count double; with
		// it, each character counts as one.
		if (CProfile.GetUnicodeLength() == false) {
			iRet = displayWidth(str);
		} else {
			iRet = StringUtil.length(str);
		}
		return iRet;
	}
	
	// Characters above 255 count as two columns.
	public static int displayWidth(String str) {
		int i, l, j, iRet = 0;
				
		if (str == null || StringUtil.isEmptyString(str)) {
			return iRet;
		}
		l = str.length();
		
		i = 0;
		while (i < l) {			
			// i moves one char at a time, so both halves of a surrogate pair are visited.
			j = str.codePointAt(i);
			i++;
			if (j > 255) {
				iRet += 2;
			}
			else {
				iRet++;
			}
		}
		return iRet;
	}


	/**
	 * The parsed tokens of an expression text.
	 */
	public static VArray parseExpression(String text) {
		VArray expr = new VArray();
		// The parse result is stored in expr itself, which is then returned.
		expr.parseText(null, text);
		return expr;
	}

	/**
	 * The value of a parsed expression, as text.
	 */
	public static String evaluate(VArray expr) {
		// Evaluates with a null context and returns the result's text form.
		return expr.evalExpression(null, 0).getM_str();
	}

	/**
	 * The field reference for a name: "key" gives "{=key}", the form PivotView then fills in.
	 */
	public static String toFieldExpr(String name) {
		// The name is inserted as is, with no escaping of braces.
		return "{=" + name + "}";
	}
}

/*
 * Sends query, execute, key and upload requests to a database HTTP server and loads the replies
 * into tables. fetchData and runExecute go through sendQueryFull. That method strips leading
 * options from the payload, points the shared connection fields at the table's URL with splitUrl,
 * and builds a form body from field names that loadSettings reads from the profile. postWithRetry
 * posts the body through MinkConnect or a URLConnection, retries on some failures, and leaves the
 * reply in AppSession's last data or in a work file, together with a format code that fetchData
 * uses to pick TextDb or XmlDocument. Host, port, cookies and the server-key cache are static and
 * shared, so a post always goes to whatever URL splitUrl parsed last.
 */
package app.view2;

import android.util.Log;

import app.common.Timestamp;
import app.dialog2.MessageUtil;
import app.format.TextDb;
import app.names.TextUtils2;
import app.query.EncodedText;
import app.query.MacroScript;
import app.query.RunTable;
import app.query.XmlDocument;
import app.session.AppSession;
import app.stream.FileTextReader;
import app.stream.StreamUtil;
import app.text.CharClass;
import app.text.LocaleUtil;
import app.text2.StringUtil;
import app.text2.TextHelper;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.util.Base64Util;
import com.calralix.core.jcore.util.CryptoUtil;
import com.calralix.core.jcore.util.TextCodec;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

import app.draw.ActionContext;
import app.draw.Context2;
import app.draw.HttpSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every member is static, so the connection fields, cookie lists, field names and server-name
 * cache are shared by all callers in the process.
 */
public abstract class ServerRequest implements RunDefs {
	
	// HTTP Key of server
	static String cmdParam = "";
	/**
	 * These form field names, like cmdParam above, start empty and are filled from the HTTPKEY
	 * profile section by loadSettings. sendQueryFull and resolveServerKey call reloadSettings
	 * before they build a body.
	 */
	static String posParam = "";
	static String cidParam = "";
	static String uidParam = "";
	static String modParam = "";
	static String sqlParam = "";
	static String paramKey = "";
	static String httpKeyParam = "";
	static String selectParam = "";
	static String executeParam = "";
	
	// Server info
	public static String serverName;
	
	// Cookie variables
	static CStringArray cookieHosts = new CStringArray();
	static CStringArray cookieNames = new CStringArray();
	static CStringArray cookieValues = new CStringArray();
	
	// Extra HTTP fields
	public static CStringArray extraFieldNames = new CStringArray();
	/**
	 * Name and value pairs added to every query body in sendQueryFull, but only when a window is
	 * given, because each value is evaluated through VData.MakeData with that window before it is
	 * encoded.
	 */
	public static CStringArray extraFieldValues = new CStringArray();
	
	public static CStringArray extraParamNames = new CStringArray();
	/**
	 * Name and value pairs added to every query body in sendQueryFull, with or without a window;
	 * the values are sent as they stand and are not evaluated.
	 */
	public static CStringArray extraParamValues = new CStringArray();
	
	public static String statusText = "";
	
	static String pendingRequest = null;
	
	// Server name caching
	static CStringArray knownServerUrls = new CStringArray();
	/**
	 * Cache for resolveServerKey, parallel with knownServerUrls: index i maps a server URL to the
	 * key that server returned. Entries are only appended, and only when the key is not empty.
	 */
	static CStringArray knownServerNames = new CStringArray();
	
	public static boolean enabled = true;
	
	// Connection info
	static String host = "";
	static String path = "";
	static int port = 0;
	static boolean secure = false;
	static HttpSession session = null;
	/**
	 * Message for the last failed attempt in postWithRetry; once every retry has failed it becomes
	 * the session's last data.
	 */
	static String lastError = "";
	
	// Upload form fields
	public static CStringArray uploadFieldNames = new CStringArray();
	/**
	 * Parallel name and value lists that uploadFiles sends with every chunk as extra name=value
	 * pairs.
	 */
	public static CStringArray uploadFieldValues = new CStringArray();
	
	public static CStringArray headerNames = new CStringArray();
	public static CStringArray headerValues = new CStringArray();
	
	/**
	 * Guards loadSettings so that the profile is read once unless force is passed.
	 */
	static boolean settingsLoaded = false;
	static int busyCount = 0;
	
	public static void onSettingsChanged(boolean updateVersion) {
	}
	
	public static void logError(Exception exception, String message, boolean logged, boolean fatal) {
	}

	/**
	 * True while busyCount is positive.
	 */
	public static boolean isBusy() {
		return busyCount > 0;
	}

	/**
	 * Passes force=false, so after the first load this returns at once and later profile edits are
	 * not seen; loadSettings(true) re-reads them.
	 */
	public static void reloadSettings() {
		loadSettings(false);
	}

	/**
	 * Returns true when the reply starts with "<html", ignoring case, after leading whitespace and
	 * any leading <!...> declarations or comments. With loose set, a reply that starts with
	 * "[Error)" also counts. postWithRetry uses the loose form to mark a reply as format 9, and
	 * isNotHtml uses the strict form.
	 */
	public static boolean checkHtmlReply(String content, boolean loose) {
		if (content.length() > 4096) {
			content.substring(0, 4096);
		}
		
		String stripped = StringUtil.trimLeadingWhitespace(content);
		
		// skip leading <!...> declarations and comments
		while (!StringUtil.regionNotEqualsIgnoreCase(stripped, "<!", 2)) {
			// Each pass drops the text up to and including the first '>'; when there is no '>' the
			// loop stops.
			int closeTag = StringUtil.indexOfChar(stripped, '>');
			if (closeTag < 1)
				break;
			stripped = StringUtil.removeRange(stripped, 0, closeTag + 1);
			stripped = StringUtil.trimLeadingWhitespace(stripped);
		}
		
		if (!StringUtil.regionNotEqualsIgnoreCase(stripped, "<html", 5))
			return true;
		
		return loose && !StringUtil.regionNotEqualsIgnoreCase(stripped, "[Error)", 7);
	}

	/**
	 * Same as decodeWithKey with a null key.
	 */
	public static String decodeText(int encoding, String data, boolean isRemote) {
		return decodeWithKey(encoding, data, isRemote, null);
	}
	
	/**
	 * Null or empty data gives an empty string. Codes 5 and 8 go to CryptoUtil (AES) and codes 4 and 7
	 * to TextCodec. Code 1 is Base64, then XOR with the key, then UTF-8, and any failure returns
	 * the input unchanged. Any other code returns the data as it is.
	 */
	public static String decodeWithKey(int encoding, String data, boolean isRemote, String key) {
		if (data == null || StringUtil.isEmptyString(data))
			return TextUtils2.emptyString();

		if (encoding != 5 && encoding != 8) {
			if (encoding == 4 || encoding == 7)
				return TextCodec.applyCodec(data, key, isRemote);

			if (encoding == 1) {
				try {
					byte[] decoded = Base64Util.decodeBase64(data, 0);
					byte[] xored = EncodedText.xorCipher(decoded, key);
					return new String(xored, "UTF-8");
				} catch (Exception ex) {
					D.err(ex);
					return data;
				}
			}
			return data;
		}

		return CryptoUtil.decrypt(data, key);
	}

	/**
	 * Returns true when the text, after leading whitespace, starts with "--- EOS ---", and in that
	 * case reloads every run table first. postWithRetry treats true as a failed request, so the
	 * marker is never stored as reply data.
	 */
	static boolean handleEndMarker(String data) {
		String trimmed = StringUtil.trimLeadingWhitespace(data);
		if (StringUtil.regionNotEqualsIgnoreCase(trimmed, "--- EOS ---", 11))
			return false;
		RunTable.reloadAll();
		return true;
	}

	/**
	 * Reads the form field names from the HTTPKEY section, each defaulting to its own key; for
	 * example, cmdParam becomes "cmd" when the profile has no entry for it.
	 */
	public static void loadSettings(boolean force) {
		if (!force && settingsLoaded)
			return;

		settingsLoaded = true;

		cmdParam = CProfile.GetString("HTTPKEY", "cmd", "cmd");
		posParam = CProfile.GetString("HTTPKEY", "pos", "pos");
		cidParam = CProfile.GetString("HTTPKEY", "cid", "cid");
		uidParam = CProfile.GetString("HTTPKEY", "uid", "uid");
		modParam = CProfile.GetString("HTTPKEY", "mod", "mod");
		sqlParam = CProfile.GetString("HTTPKEY", "sql", "sql");
		paramKey = CProfile.GetString("HTTPKEY", "param", "param");
		httpKeyParam = CProfile.GetString("HTTPKEY", "httpkey", "httpkey");
		selectParam = CProfile.GetString("HTTPKEY", "select", "select");
		executeParam = CProfile.GetString("HTTPKEY", "execute", "execute");
	}

	/**
	 * Form-encodes text for the upload body. '=' and codes 7 to 13 are percent-written as one
	 * byte, while the other codes from 0 to 32 become '+'; so a tab (9) is escaped and a space
	 * becomes '+'. Letters, digits and "_@-/.,:" pass through. A char from 128 up is written as
	 * its high byte and then its low byte, and either byte is skipped when it is zero, so U+00E9
	 * gives one escaped byte 0xE9. Any other char is escaped as its low byte.
	 */
	static String urlEncode(String source) {
		// Sized at six output chars per input char plus one for the trailing zero, which is placed
		// but left out of the returned string.
		char[] output = new char[source.length() * 6 + 1];
		char[] chars = source.toCharArray();
		int pos = 0;

		for (char ch : chars) {
			if (ch != '=' && (7 > ch || ch > 13)) {
				if (ch >= 0 && ch <= ' ') {
					output[pos++] = '+';
				} else if (ch >= 128) {
					byte high = (byte) (ch >> 8);
					if (high != 0)
						pos = EncodedText.writePercentByte(output, pos, high);

					byte low = (byte) (ch & 0xFF);
					if (low != 0)
						pos = EncodedText.writePercentByte(output, pos, low);
				} else if ('0' <= ch && ch <= '9') {
					output[pos++] = ch;
				} else if ('A' <= ch && ch <= 'Z') {
					output[pos++] = ch;
				} else if ('a' <= ch && ch <= 'z') {
					output[pos++] = ch;
				} else if (StringUtil.substringFromChar("_@-/.,:", ch) != null) {
					output[pos++] = ch;
				} else {
					pos = EncodedText.writePercentByte(output, pos, (byte) ch);
				}
			} else {
				pos = EncodedText.writePercentByte(output, pos, (byte) ch);
			}
		}

		output[pos] = 0;
		return new String(output, 0, pos);
	}

	/**
	 * Parses a Set-Cookie header into the shared cookie lists. The header is split at ';', and
	 * each segment with '=' after at least one character is taken as name=value, so attribute
	 * segments are stored the same way. When a URL is given, splitUrl runs first and changes the
	 * shared host, port, path and secure fields. A name already stored for the same origin keeps
	 * its old value; updateCookies is the variant that overwrites it.
	 */
	public static void addCookies(String url, String setCookieHeader) {
		if (StringUtil.isEmptyString(setCookieHeader))
			return;

		CStringArray segments = new CStringArray();
		TextHelper.split(setCookieHeader, segments, ';');
		if (segments.getCount() < 1)
			return;

		if (!StringUtil.isEmptyString(url)) {
			StringBuffer urlBuffer = new StringBuffer(url);
			splitUrl(urlBuffer);
		}

		String scheme = secure ? "https://" : "http://";
		scheme += host;

		if (port != 0) {
			scheme += ":";
			scheme += TextUtils2.formatInt(port);
		}

		for (int idx = 0; idx < segments.getCount(); idx++) {
			String segment = segments.getAt(idx);
			int eqPos = StringUtil.indexOfChar(segment, '=');
			if (eqPos < 1)
				continue;

			String value = StringUtil.substringFrom(segment, eqPos + 1);
			String name = segment.substring(0, eqPos);

			int i = 0;
			while (i < cookieHosts.getCount()) {
				if (StringUtil.compareIgnoreCase(cookieHosts.getAt(i), scheme) == 0
						&& StringUtil.compareIgnoreCase(cookieNames.getAt(i), name) == 0) {
					break;
				}
				i++;
			}

			if (i >= cookieHosts.getCount()) {
				cookieHosts.appendElement(scheme);
				cookieNames.appendElement(name);
				cookieValues.appendElement(value);
			}
		}
	}
	
	/**
	 * Sends sql as an "execute" query, but only for tables whose RunTable.getPrecision is 3; any
	 * other table returns false without a request. The encoding slot starts from
	 * RunTable.getSize(table), and the result is element 0 of sendQuery's result, the success
	 * flag.
	 */
	public static boolean runExecute(CEditWnd callerWnd, int table, String sql, int mode) {
		boolean result = false;

		int tableType = RunTable.getPrecision(table);
		int encoding[] = new int[1];

		encoding[0] = RunTable.getSize(table);

		if (tableType == 3 && sendQuery(callerWnd, table, "execute", sql, -1, encoding, mode)[0] != 0) {
			result = true;
		}

		return result;
	}
	
	/**
	 * Non-minked form of parseUrlSpec, so a leading NoSql option is also consumed and reported.
	 */
	public static boolean parseUrlLine(StringBuffer inputBuffer, StringBuffer resultBuffer) {
		return parseUrlSpec(inputBuffer, resultBuffer, false);
	}

	/**
	 * Takes one leading "URL = value" or "Agent = value" clause, which ends at the first comma
	 * outside quotes. URL replaces resultBuffer. Agent replaces the text after the last '/', e.g.
	 * "srv/a/sql.jsp" with Agent = q.jsp gives "srv/a/q.jsp", and "srv" gives "srv/q.jsp". A
	 * leading NoSql option is then removed, and true means it was present. The prefix checks in
	 * this class treat a false result from regionNotEqualsBuffer as the match.
	 */
	public static boolean parseUrlSpec(StringBuffer inputBuffer, StringBuffer resultBuffer, boolean isMinked) {
		if (!StringUtil.regionNotEqualsBuffer(inputBuffer, "URL", 3)
				|| !StringUtil.regionNotEqualsBuffer(inputBuffer, "Agent", 5)) {
			// Finds where the clause ends: the first comma outside a quoted run. A quote with no
			// closing partner runs to the end of the input.
			int remainingLength = inputBuffer.length();
			int idx = 0;
			while (idx < remainingLength) {
				char ch = inputBuffer.charAt(idx);
				if (CharClass.isQuote(ch)) {
					while (++idx < remainingLength && inputBuffer.charAt(idx) != ch) {
					}
					idx += 1;
				} else if (ch == ',') {
					break;
				} else {
					idx++;
				}
			}

			CStringArray parts = new CStringArray();
			TextHelper.tokenize(StringUtil.left(inputBuffer.toString(), idx), parts);

			// With fewer than three tokens, for example "URL" alone, both buffers stay untouched
			// and the method returns false before the NoSql check.
			if (parts.getCount() < 3)
				return false;

			boolean matched = true;
			if (StringUtil.compareIgnoreCase(parts.getAt(0), "URL") == 0 && parts.getAt(1).equals("=")) {
				resultBuffer.replace(0, resultBuffer.length(), TextUtils2.unquote(parts.getAt(2)));
			} else if (StringUtil.compareIgnoreCase(parts.getAt(0), "Agent") == 0 && parts.getAt(1).equals("=")) {
				String agentValue = TextUtils2.unquote(parts.getAt(2));
				int slashPos = StringUtil.lastIndexOfChar(resultBuffer.toString(), '/');
				if (slashPos >= 0) {
					resultBuffer.replace(0, resultBuffer.length(), resultBuffer.substring(0, slashPos + 1));
				} else {
					resultBuffer.append('/');
				}
				resultBuffer.append(agentValue);
			} else {
				matched = false;
			}

			// The clause and its comma are removed, so only the text after the comma is left for
			// the option checks that follow.
			if (matched) {
				if (idx + 1 < remainingLength) {
					inputBuffer.replace(0, inputBuffer.length(), StringUtil.substringFrom(inputBuffer.toString(), idx + 1));
				} else {
					inputBuffer.replace(0, inputBuffer.length(), "");
				}

				inputBuffer = StringUtil.trimBuffer(inputBuffer);
				if (inputBuffer.length() > 0 && inputBuffer.charAt(0) == ',') {
					inputBuffer.replace(0, inputBuffer.length(), StringUtil.removeCharAt(inputBuffer.toString(), 0));
					inputBuffer.replace(0, inputBuffer.length(), StringUtil.trimLeadingWhitespace(inputBuffer.toString()));
				}
			}
		}

		// With isMinked the result is always false, and a leading NoSql stays in the input.
		if (isMinked)
			return false;

		// NoSql and an optional comma after it are dropped; for example, "NoSql, a = 1" leaves "a
		// = 1".
		if (!StringUtil.regionNotEqualsBuffer(inputBuffer, "NoSql", 5)) {
			inputBuffer.replace(0, inputBuffer.length(), StringUtil.removeRange(inputBuffer.toString(), 0, 5));
			inputBuffer.replace(0, inputBuffer.length(), StringUtil.trimLeadingWhitespace(inputBuffer.toString()));
			if (inputBuffer.length() > 0 && inputBuffer.charAt(0) == ',') {
				inputBuffer.replace(0, inputBuffer.length(), StringUtil.removeCharAt(inputBuffer.toString(), 0));
				inputBuffer.replace(0, inputBuffer.length(), StringUtil.trimLeadingWhitespace(inputBuffer.toString()));
			}
			return true;
		}

		return false;
	}

	public static String getExportEncoding() {
		return getEncoding(true);
	}

	/**
	 * Character set for exported or received text. When sending, the Export/Encoding profile value
	 * wins. Otherwise, or when that value is empty, the locale code picks it: 4 gives gb2312, 17
	 * shift-jis, 18 euc-kr, and any other code iso-8859-1.
	 */
	public static String getEncoding(boolean isSending) {
		String encoding = isSending ? CProfile.GetString("Export", "Encoding") : "";
		if (StringUtil.isEmptyString(encoding)) {
			int localeId = LocaleUtil.detectLocaleCode();
			if (localeId == 4) {
				encoding = "gb2312";
			} else if (localeId == 17) {
				encoding = "shift-jis";
			} else if (localeId == 18) {
				encoding = "euc-kr";
			} else {
				encoding = "iso-8859-1";
			}
		}

		return encoding;
	}

	static void splitUrl(StringBuffer urlBuffer) {
		path = "";
		port = 0;
		secure = false;

		if (!StringUtil.regionNotEqualsBuffer(urlBuffer, "http://", 7)) {
			urlBuffer.replace(0, 7, "");
		} else if (!StringUtil.regionNotEqualsBuffer(urlBuffer, "https://", 8)) {
			urlBuffer.replace(0, 8, "");
			secure = true;
		}

		host = urlBuffer.toString();
		int slashPos = TextUtils2.indexOfChar(host, '/');

		if (slashPos > 0) {
			path = StringUtil.substringFrom(host, slashPos + 1);
			host = host.substring(0, slashPos);
		}

		if (StringUtil.isEmptyString(path)) {
			path = "sql.jsp";
		}

		// The port is read after the path has been split off, so a colon inside the path has no
		// effect on it.
		int colonPos = TextUtils2.indexOfChar(host, ':');
		if (colonPos > 0) {
			port = StringUtil.parseIntValue(StringUtil.substringFrom(host, colonPos + 1));
			host = host.substring(0, colonPos);
		}
	}

	/**
	 * Guesses the format code of a reply from its first length chars, using the codes that
	 * fetchData loads by. The result is 3 for XML (text starting with "<xml" or "<?xml", or
	 * wrapped in '<' and '>') and 9 for an HTML page by isNotHtml. Text with a tab, backspace or
	 * form feed gives 1, and text with a comma gives 2. Otherwise a scan gives 1 if it reaches a
	 * line break or the end with only letters, digits, '#', '_' and '$' before it, and 0 at the
	 * first other char. For example, "a,b" gives 2, "id\r\n7" gives 1 and "a b" gives 0.
	 */
	public static int detectFormat(String text, int length) {
		String source = text;
		int strippedLength = length;

		// Drops a UTF-8 byte order mark; only its first two bytes are checked before three chars
		// are removed.
		if (strippedLength > 2 && (source.charAt(0) & 0xFF) == 239 && (source.charAt(1) & 0xFF) == 187) {
			source = source.substring(3);
			strippedLength -= 3;
		}

		String stripped = StringUtil.trimLeadingWhitespace(source.substring(0, strippedLength));

		if (!StringUtil.regionNotEqualsIgnoreCase(stripped, "<xml", 4)) {
			return 3;
		} else if (!StringUtil.regionNotEqualsIgnoreCase(stripped, "<?xml", 5)) {
			return 3;
		} else if (ServerRequest.isNotHtml(source)) {
			return 9;
		} else if (stripped.length() > 0 && stripped.charAt(0) == '<') {
			stripped = StringUtil.trimTrailingWhitespace(stripped);
			if (stripped.length() > 0 && stripped.charAt(stripped.length() - 1) == '>') {
				return 3;
			}
		}

		if (TextUtils2.indexOfChar(stripped, '\t') >= 0) {
			return 1;
		} else if (TextUtils2.indexOfChar(stripped, '\b') >= 0) {
			return 1;
		} else if (TextUtils2.indexOfChar(stripped, '\f') >= 0) {
			return 1;
		} else if (TextUtils2.indexOfChar(stripped, ',') >= 0) {
			return 2;
		} else {
			for (int idx = 0; idx < stripped.length(); idx++) {
				char ch = stripped.charAt(idx);
				if (!CharClass.isAlphanumeric(ch)) {
					if (ch != '\r' && ch != '\n' && ch != '\f') { 
						if (StringUtil.substringFromChar("#_$", ch) == null) 
							return 0;
					} else {
						return 1;
					}
				}
			}
			return 1;
		}
	}
	
	/**
	 * Posts with mode 0, no table, the download path as work file and a new transfer buffer.
	 */
	public static boolean postRequest(CEditWnd callerWnd , String requestType , String postBody , int []encodingOfResult) {
		return postWithRetry(callerWnd, requestType, postBody, encodingOfResult, 0, -1, CIO.GetDownloadPath(),
				new StringBuffer());
	}

	/**
	 * Same as postRequest but takes the caller's mode bits; uploadFiles passes 24, which stores
	 * the reply as data and shows no message box.
	 */
	public static boolean postRequestFlags(CEditWnd callerWnd , String requestType , String postBody , int [] encodingOfResult, int mode) {
		return postWithRetry(callerWnd, requestType, postBody, encodingOfResult, mode, -1, CIO.GetDownloadPath(),
				new StringBuffer());
	}
	
	/**
	 * Sends postBody to the URL last set by splitUrl, with up to CProfile.GetInetRetry attempts,
	 * and records the reply. Mode bit 8 hides message boxes, 16 makes any reply in the text path a
	 * success, 32 writes the reply to outputPath, and 128 sends no Cookie header and merges
	 * Set-Cookie values with updateCookies. encodingOfResult comes in as the expected format,
	 * where 4 means UTF-8, and is overwritten with the detected format code. With a retry count of
	 * zero, nothing is sent and the result is false.
	 */
	public static boolean postWithRetry(CEditWnd callerWnd, String requestType, String postBody, int[] encodingOfResult,
			int mode, int table, String outputPath, StringBuffer transferMessage) {

		boolean clientFlag = (mode & 16) != 0;
		boolean bufferFlag = (mode & 32) != 0;

		new HttpSession("MyBuilder", 1.0, 0.0);

		lastError = "";

		int maxRetry = CProfile.GetInetRetry();

		// Only some failures lead to another attempt: exceptions caught at the end of the
		// MinkConnect branch, and connect errors, I/O errors and non-2xx responses in the
		// URLConnection branch. The early returns (work file cannot be opened, MinkConnect throws)
		// end at once and skip RunTable.setRequestErrorMode(1).
		for (int attempt = 0; attempt < maxRetry; attempt++) {
			AppSession.clearLastData();

			// When D.IsMink() returns false the request goes through MinkConnect.requestMink;
			// otherwise it goes through the URLConnection branch below.
			if (!D.IsMink()) {
				ActionContext fileCtx = new ActionContext();

				try {
					boolean success;
					String serverUrl;

					// Text path, taken when buffer mode is off and the request is not "select";
					// the reply is kept only in memory.
					if (!bufferFlag && StringUtil.compareIgnoreCase(requestType, "select") != 0) {
						if (secure) {
							serverUrl = "https://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
						} else {
							serverUrl = "http://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
						}

						String get_result = MinkConnect.requestMink(callerWnd, serverUrl, postBody, requestType);

						long content_length = get_result.length();
						char data_array[] = get_result.toCharArray();
						int start_index = 0;
						// Format 4 in encodingOfResult means the reply is UTF-8; a leading EF BB
						// BF mark also forces UTF-8 and is dropped.
						boolean is_utf8 = encodingOfResult[0] == 4;
						if (content_length > 2 && (data_array[0] & 0xFF) == 239 && (data_array[1] & 0xFF) == 187
								&& (data_array[2] & 0xFF) == 191) {
							start_index = 3;
							is_utf8 = true;
						}

						String data_string;
						if (is_utf8) {
							char data_copy[] = new char[data_array.length - start_index];
							System.arraycopy(data_array, start_index, data_copy, 0, data_array.length - start_index);
							data_string = TextHelper.fromUtf8(data_copy);
						} else {
							data_string = new String(data_array);
						}

						data_string = data_string.trim();

						success = false;
						// An end marker fails. A client-mode or "httpkey" request stores the reply
						// and succeeds, and an empty reply succeeds. Any other reply is taken as a
						// server message: it is shown unless mode bit 8 is set, it is stored, and
						// the post fails.
						if (!handleEndMarker(data_string)) {
							if (clientFlag || StringUtil.compareIgnoreCase(requestType, "httpkey") == 0) {
								AppSession.setLastData(data_string);
								success = true;
							} else if (StringUtil.isEmptyString(data_string)) {
								success = true;
							} else {
								if ((mode & 8) == 0) {
									TextHelper.showMessage((Context2) null, data_string, 5123);
								}
								AppSession.setLastData(data_string);
							}
						}
					} else {
						// File path for buffer mode and "select": the reply is written to
						// outputPath so that fetchData can load it from there.
						if (!fileCtx.open(outputPath, 36865)) {
							String message = TextHelper.formatString(5155, outputPath);
							if ((mode & 8) == 0) {
								TextHelper.showMessage((Context2) null, message, 5123);
							}
							AppSession.setLastData(message);
							return false;
						}

						if (secure) {
							serverUrl = "https://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
						} else {
							serverUrl = "http://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
						}

						String networkResult;
						try {
							networkResult = MinkConnect.requestMink(callerWnd, serverUrl, postBody, requestType);
						} catch (Exception ex) {
							D.err(ex);
							Log.d("lorsanix", "mink message: ");
							CEditWnd.pendingRunFiles.add("Connect Error:" + R.string.msgErrBarcodeServer);
							if (ex.getMessage() != null) {
								AppSession.setLastData(ex.getMessage());
							}
							return false;
						}

						int dataLen = networkResult.length();
						// Replies starting with "[-" or "[Error] -305" are server errors. They are
						// copied to transferMessage and the session, and are still written to the
						// file below.
						if (!networkResult.startsWith("[-") && !networkResult.startsWith("[Error] -305")) {
							success = true;
						} else {
							transferMessage.append(networkResult);
							AppSession.setLastData(networkResult);
							CEditWnd.sharedCounter = 0;
							D.errM(new Exception("RunPost Error"), networkResult);
							success = false;
						}

						FileOutputStream oStream = null;
						try {
							File file = fileCtx.getFile();
							oStream = new FileOutputStream(file);
							StreamUtil.write(networkResult.getBytes(), oStream);
						} catch (Exception ex) {
							D.err(ex);
						} finally {
							StreamUtil.closeQuietly(oStream);
						}

						// An HTML page, or with the loose check an "[Error)" reply, becomes format
						// 9. An expected UTF-8 reply that looks like XML becomes 3, and an unknown
						// format (0) is guessed with detectFormat.
						if (!bufferFlag && checkHtmlReply(networkResult, true)) {
							AppSession.setLastData(networkResult);
							encodingOfResult[0] = 9;
						} else if (!bufferFlag && encodingOfResult[0] == 4
								&& detectFormat(networkResult, networkResult.length()) == 3) {
							encodingOfResult[0] = 3;
						}

						if (encodingOfResult[0] == 0 && !bufferFlag) {
							encodingOfResult[0] = detectFormat(networkResult, networkResult.length());
						}

						// An empty reply removes the work file so no stale data is loaded, and the
						// post fails.
						if (dataLen < 1) {
							CIO.Remove(outputPath);
							success = false;
						}

						oStream.close();
					}

					// A result that reaches this point, true or false, ends the retry loop; on
					// failure RunTable's request error mode is first set to 1.
					if (!success) {
						RunTable.setRequestErrorMode(1);
					}
					return success;
				} catch (Exception ex) {
					D.err(ex);
					logError(new Exception(ex), "Can't post url.", true, false);
				} finally {
					try {
						fileCtx.close();
					} catch (Exception ex) {
						// ignored
					}
				}
			} else {
				URLConnection rawConn = null;
				OutputStreamWriter writer = null;
				boolean useGet = (mode & 128) != 0;

				try {
					String serverUrl;
					if (secure) {
						serverUrl = "https://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
					} else {
						serverUrl = "http://" + host + (port == 0 ? "/" : ":" + port + "/") + path;
					}

					URL url = new URL(serverUrl);
					rawConn = url.openConnection();

					if (!useGet && cookieHosts.getCount() > 0) {
						String baseUrl = secure ? "https://" + host : "http://" + host;
						if (port != 0) {
							baseUrl += ":" + TextUtils2.formatInt(port);
						}
						StringBuilder cookieHeader = new StringBuilder();
						for (int i = 0; i < cookieHosts.getCount(); i++) {
							if (baseUrl.equalsIgnoreCase(cookieHosts.getAt(i))) {
								cookieHeader.append(cookieNames.getAt(i) + "=" + cookieValues.getAt(i) + "; ");
							}
						}
						if (cookieHeader.length() > 0) {
							rawConn.setRequestProperty("Cookie", cookieHeader.toString());
						}
					}

					if (rawConn instanceof HttpsURLConnection) {
						HttpsURLConnection secureConn = (HttpsURLConnection) rawConn;
						secureConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
					}

					// Output is enabled and the body is written as a form post; reading the header
					// fields below waits for the response.
					rawConn.setDoOutput(true);
					OutputStream oStream = rawConn.getOutputStream();
					writer = new OutputStreamWriter(oStream);
					writer.write(postBody);
					writer.flush();

					List<String> headers = rawConn.getHeaderFields().get("Set-Cookie");
					// With bit 128, new values overwrite stored ones; otherwise only names not yet
					// stored for this origin are added.
					if (useGet) {
						if (headers != null) {
							for (String cookie : headers) {
								updateCookies(null, cookie);
							}
						}
					} else if (headers != null) {
						for (String cookie : headers) {
							addCookies(null, cookie);
						}
					}
				} catch (ConnectException ex) {
					D.err(ex);
					try {
						if (rawConn instanceof HttpURLConnection) {
							((HttpURLConnection) rawConn).getResponseCode();
						}
					} catch (Exception ex1) {
						// ignored
					}
					lastError = "Can't open request.";
					try {
						if (rawConn instanceof HttpURLConnection) {
							((HttpURLConnection) rawConn).getResponseCode();
						}
					} catch (Exception ex1) {
						// ignored
					}
					continue;
				} catch (IOException ex) {
					lastError = "Can't open request.";
					D.err(ex);
					try {
						if (rawConn instanceof HttpURLConnection) {
							((HttpURLConnection) rawConn).getResponseCode();
						}
					} catch (Exception ex1) {
						// ignored
					}
					continue;
				} catch (Throwable ex) {
					try {
						if (rawConn instanceof HttpURLConnection) {
							((HttpURLConnection) rawConn).getResponseCode();
						}
					} catch (Exception ex1) {
						// ignored
					}
					throw ex;
				}

				// The code stays 0 when it cannot be read, and the mapping below then gives "0
				// Undefined post error.".
				int responseCode = 0;
				try {
					HttpURLConnection connection;
					if (rawConn instanceof HttpURLConnection) {
						connection = (HttpURLConnection) rawConn;
						responseCode = connection.getResponseCode();
					} else if (rawConn instanceof HttpsURLConnection) {
						connection = (HttpsURLConnection) rawConn;
						responseCode = connection.getResponseCode();
					}
				} catch (Exception ex) {
					responseCode = 0;
				}

				if (responseCode >= 200 && responseCode <= 299) {
					ActionContext fileCtx = null;
					BufferedReader reader = null;

					try {
						boolean success;

						// Buffer mode and "select" copy the body into outputPath; all other
						// requests read it as text.
						if (bufferFlag || StringUtil.compareIgnoreCase(requestType, "select") == 0) {
							fileCtx = new ActionContext();

							if (!fileCtx.open(outputPath, 36865)) {
								String msg = TextHelper.formatString(5155, outputPath);
								if ((mode & 8) == 0) {
									TextHelper.showMessage((Context2) null, msg, 5123);
								}
								AppSession.setLastData(msg);
								return false;
							}

							try {
								File file = fileCtx.getFile();
								FileOutputStream oStream = new FileOutputStream(file);
								StreamUtil.copy(rawConn.getInputStream(), oStream);
								String fileContent = FileTextReader.readText(fileCtx.getFile());

								// Format detection only needs a prefix, so text over 550 chars is
								// cut to 512.
								if (fileContent.length() > 550) {
									fileContent = fileContent.substring(0, 512);
								}

								int fileLength = fileContent.length();
								if (fileLength > 0) {
									if (!bufferFlag && checkHtmlReply(fileContent, true)) {
										AppSession.setLastData(fileContent);
										encodingOfResult[0] = 9;
									} else if (!bufferFlag && encodingOfResult[0] == 4
											&& detectFormat(fileContent, fileContent.length()) == 3) {
										encodingOfResult[0] = 3;
									}
								}

								if (encodingOfResult[0] == 0 && !bufferFlag) {
									encodingOfResult[0] = detectFormat(fileContent, fileContent.length());
								}

								// An empty file is removed and the post fails.
								if (fileLength < 1) {
									CIO.Remove(outputPath);
									success = false;
								} else {
									success = true;
								}
							} catch (Exception e) {
								D.err(e);
								success = false;
							}
						} else {
							// Lines are joined without their line breaks, because readLine drops
							// them.
							InputStream stream = rawConn.getInputStream();
							reader = new BufferedReader(new InputStreamReader(stream), 8192);

							String lineData;
							StringBuffer return_area = new StringBuffer();
							long total_size = 0;
							while ((lineData = reader.readLine()) != null) {
								return_area.append(lineData);
								total_size += lineData.length();
							}

							writer.close();
							reader.close();

							char stream_data[] = return_area.toString().toCharArray();
							boolean is_utf8_1 = encodingOfResult[0] == 4;
							int start_point = 0;
							if (total_size > 2 && (stream_data[0] & 0xFF) == 239 && (stream_data[1] & 0xFF) == 187
									&& (stream_data[2] & 0xFF) == 191) {
								start_point = 3;
								is_utf8_1 = true;
							}

							String return_string;
							if (is_utf8_1) {
								char data_copy1[] = new char[stream_data.length - start_point];
								System.arraycopy(stream_data, start_point, data_copy1, 0,
										stream_data.length - start_point);
								return_string = TextHelper.fromUtf8(data_copy1);
							} else {
								return_string = new String(stream_data);
							}

							return_string.trim();

							// Same outcomes as the text path in the other branch: an end marker
							// fails; client mode or "httpkey" stores the reply and succeeds; an
							// empty reply succeeds; any other text is shown unless bit 8 is set,
							// stored, and fails.
							if (handleEndMarker(return_string)) {
								success = false;
							} else if (!clientFlag && StringUtil.compareIgnoreCase(requestType, "httpkey") != 0) {
								if (!StringUtil.isEmptyString(return_string)) {
									if ((mode & 8) == 0) {
										TextHelper.showMessage((Context2) null, return_string, 5123);
									}
									AppSession.setLastData(return_string);
									success = false;
								} else {
									success = true;
								}
							} else {
								AppSession.setLastData(return_string);
								success = true;
							}
						}

						if (!success) {
							RunTable.setRequestErrorMode(1);
						}
						return success;
					} catch (Exception e) {
						MessageUtil.showToast("Internet Error", 0);
						D.err(e);
						logError(new Exception(e), "Can't post url.", true, false);
					} finally {
						if (fileCtx != null) {
							try {
								fileCtx.close();
							} catch (Exception ex) {
								// ignored
							}
						}
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception ex) {
								// ignored
							}
						}
					}
				} else {
					// A code outside 2xx becomes "code reason" in lastError, and the next attempt
					// starts; for example, 404 gives "404 Requested URL Not Found".
					String errorMsg = new String();
					String codeStr = String.format("%d ", responseCode);
					switch (responseCode) {
					case HttpsURLConnection.HTTP_BAD_REQUEST:
						errorMsg = codeStr + "Bad Request";
						break;
					case HttpsURLConnection.HTTP_UNAUTHORIZED:
						errorMsg = codeStr + "Unauthorized";
						break;
					case HttpsURLConnection.HTTP_FORBIDDEN:
						errorMsg = codeStr + "Forbidden";
						break;
					case HttpsURLConnection.HTTP_NOT_FOUND:
						errorMsg = codeStr + "Requested URL Not Found";
						break;
					case HttpsURLConnection.HTTP_BAD_METHOD:
						errorMsg = codeStr + "Method Not Allowed";
						break;
					case HttpsURLConnection.HTTP_NOT_ACCEPTABLE:
						errorMsg = codeStr + "Not Acceptable";
						break;
					case HttpsURLConnection.HTTP_PROXY_AUTH:
						errorMsg = codeStr + "Proxy Authentication Required";
						break;
					case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
						errorMsg = codeStr + "Request Timeout";
						break;
					case HttpsURLConnection.HTTP_CONFLICT:
						errorMsg = codeStr + "Conflict";
						break;
					case HttpsURLConnection.HTTP_GONE:
						errorMsg = codeStr + "Gone";
						break;
					case HttpsURLConnection.HTTP_LENGTH_REQUIRED:
						errorMsg = codeStr + "Length Required";
						break;
					case HttpsURLConnection.HTTP_PRECON_FAILED:
						errorMsg = codeStr + "Precondition Failed";
						break;
					case HttpsURLConnection.HTTP_ENTITY_TOO_LARGE:
						errorMsg = codeStr + "Request Entity Too Large";
						break;
					case HttpsURLConnection.HTTP_REQ_TOO_LONG:
						errorMsg = codeStr + "Request-URI Too Long";
						break;
					case HttpsURLConnection.HTTP_UNSUPPORTED_TYPE:
						errorMsg = codeStr + "Unsupported Media Type";
						break;
					case HttpsURLConnection.HTTP_INTERNAL_ERROR:
						errorMsg = codeStr + "Internal Server Error";
						break;
					case HttpsURLConnection.HTTP_NOT_IMPLEMENTED:
						errorMsg = codeStr + "Not Implemented";
						break;
					case HttpsURLConnection.HTTP_BAD_GATEWAY:
						errorMsg = codeStr + "Bad Gateway";
						break;
					case HttpsURLConnection.HTTP_UNAVAILABLE:
						errorMsg = codeStr + "Service Unavailable";
						break;
					case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
						errorMsg = codeStr + "Gateway Timeout";
						break;
					case HttpsURLConnection.HTTP_VERSION:
						errorMsg = codeStr + "HTTP Version Not Supported";
						break;
					case HttpsURLConnection.HTTP_MULT_CHOICE:
						errorMsg = codeStr + "Multiple Choices";
						break;
					case HttpsURLConnection.HTTP_MOVED_PERM:
						errorMsg = codeStr + "Moved Permanently";
						break;
					case HttpsURLConnection.HTTP_MOVED_TEMP:
						errorMsg = codeStr + "Moved Temporarily";
						break;
					case HttpsURLConnection.HTTP_SEE_OTHER:
						errorMsg = codeStr + "See Other";
						break;
					case HttpsURLConnection.HTTP_NOT_MODIFIED:
						errorMsg = codeStr + "Not Modified";
						break;
					case HttpsURLConnection.HTTP_USE_PROXY:
						errorMsg = codeStr + "Use Proxy";
						break;
					default:
						errorMsg = codeStr + "Undefined post error.";
						break;
					}
					lastError = errorMsg;
				}
			}
		}

		// Reached when every attempt failed or the retry count was zero; the last error message
		// becomes the session data.
		AppSession.setLastData(lastError);
		RunTable.setRequestErrorMode(1);
		return false;
	}
	
	/**
	 * Uses the download path as work file and a new tail buffer.
	 */
	public static int[] sendQuery(CEditWnd callerWnd, int table, String queryType, String payload, int offset,
			int[] encodingHolder, int mode) {
		return sendQueryFull(callerWnd, table, queryType, payload, offset, encodingHolder, mode,
				new StringBuilder(CIO.GetDownloadPath()), new StringBuffer());
	}
	
	/**
	 * Builds a form-encoded query for table and posts it. The table's database name gives the URL,
	 * which a leading URL or Agent clause in payload can change, and further leading options set
	 * the encoding, mode, thread and work file. Returns {1 or 0 for success, the final format
	 * code, the final mode}; fetchData reads the last two to pick a loader and a decode mode.
	 */
	public static int[] sendQueryFull(CEditWnd callerWnd, int table, String queryType, String payload, int offset,
			int[] encodingHolder, int mode, StringBuilder workPath, StringBuffer outTail) {

		StringBuffer payloadBuf = new StringBuffer(payload);
		StringBuffer urlBuf = new StringBuffer(RunTable.getDbName(table));

		boolean hasKeyword = parseUrlLine(payloadBuf, urlBuf);
		// Must run before postWithRetry and resolveServerKey, because both read the connection
		// fields that it sets.
		splitUrl(urlBuf);

		int threadNumber = -1;

		// consume the leading UTF8, Cookie, NoEncode, Thread and FileName options
		while (true) {
			// The UTF8 option marks the request and reply as UTF-8 (format 4).
			if (!StringUtil.regionNotEqualsBuffer(payloadBuf, "UTF8", 4)) {
				encodingHolder[0] = 4;

				String tempPayload = StringUtil.trimLeadingWhitespace(
						StringUtil.trimLeadingChar(StringUtil.removeRange(payloadBuf.toString(), 0, 4), ','));

				payloadBuf.setLength(0);
				payloadBuf.append(tempPayload);
				continue;
			}

			String tempPayload;
			// Cookie sets mode bit 128 and NoEncode sets bit 64. Only the keyword is removed here;
			// a leading comma is trimmed at the end of the pass.
			if (!StringUtil.regionNotEqualsBuffer(payloadBuf, "Cookie", 6)) {
				mode |= 128;
				tempPayload = StringUtil.removeRange(payloadBuf.toString(), 0, 6);
			} else if (!StringUtil.regionNotEqualsBuffer(payloadBuf, "NoEncode", 8)) {
				mode |= 64;
				tempPayload = StringUtil.removeRange(payloadBuf.toString(), 0, 8);
			} else {
				// "Thread = n" stores n for the FileName option below, and a Thread clause that is
				// not three tokens with '=' is dropped. A first token that only starts with
				// "Thread" ends the option scan.
				if (!StringUtil.regionNotEqualsBuffer(payloadBuf, "Thread", 6)) {
					int commaPos;
					for (commaPos = 0; commaPos < payloadBuf.length() && payloadBuf.charAt(commaPos) != ','; commaPos++) {
					}
					CStringArray parts = new CStringArray();
					TextHelper.tokenize(StringUtil.left(payloadBuf.toString(), commaPos), parts);
					if (StringUtil.compareIgnoreCase(parts.getAt(0), "Thread") == 0) {
						if (parts.getCount() != 3 || !parts.getAt(1).equals("=")) {
							String rest = StringUtil.trimLeadingChar(StringUtil.removeRange(payloadBuf.toString(), 0, commaPos), ',');
							payloadBuf.setLength(0);
							payloadBuf.append(rest);
							continue;
						}
						String s = StringUtil.trimLeadingChar(StringUtil.removeRange(payloadBuf.toString(), 0, commaPos), ',');
						threadNumber = Integer.parseInt(parts.getAt(2));

						payloadBuf.setLength(0);
						payloadBuf.append(s);
						continue;
					}
				} else if (!StringUtil.regionNotEqualsBuffer(payloadBuf, "FileName", 8)) {
					int commaPos;
					for (commaPos = 0; commaPos < payloadBuf.length() && payloadBuf.charAt(commaPos) != ','; commaPos++) {
					}
					CStringArray parts = new CStringArray();
					TextHelper.tokenize(StringUtil.left(payloadBuf.toString(), commaPos), parts);
					if (parts.getCount() >= 3 && StringUtil.compareIgnoreCase(parts.getAt(0), "FileName") == 0
							&& parts.getAt(1).equals("=")) {
						String fileNameValue = VData.MakeData(callerWnd, parts.getAt(2), 1).getM_str();

						workPath.setLength(0);
						workPath.append(CProfile.GetWorkPath(fileNameValue));
						CIO.Remove(workPath.toString());
						SelectQuery.instances.addElement(workPath.toString());
						if (threadNumber != -1) {
							SelectQuery.tempFiles.put(threadNumber, workPath.toString());
						}

						TextDb.forgetTable(CIO.GetFileName(fileNameValue));
						String s = StringUtil.trimLeadingChar(StringUtil.removeRange(payloadBuf.toString(), 0, commaPos), ',');

						payloadBuf.setLength(0);
						payloadBuf.append(s);
						continue;
					}
				}

				// Reached on the first pass that matches no option: the request is built and sent.
				boolean useUtf8 = encodingHolder[0] == 4;
				// 1 when NoEncode was not given and the table is keyed and not temporal. Only then
				// is the server key fetched, and the same value is passed as the translate level.
				int usePipeline = (mode & 64) == 0 && !RunTable.isTemporalType(table) && RunTable.isKeyed(table) ? 1 : 0;
				if (usePipeline == 1)
					resolveServerKey(callerWnd, urlBuf);

				reloadSettings();

				String command;
				// "select" and "execute" map to the configured field values; any other type is
				// sent as it is.
				if (StringUtil.compareIgnoreCase(queryType, "select") == 0)
					command = selectParam;
				else if (StringUtil.compareIgnoreCase(queryType, "execute") == 0)
					command = executeParam;
				else
					command = queryType;

				EncodedText encQueryType = new EncodedText(command, useUtf8);
				EncodedText encCid = new EncodedText(CProfile.GetCID(), useUtf8);
				EncodedText encUserId = new EncodedText(AppSession.getCurrentUser(), useUtf8);
				EncodedText encHttpParam = new EncodedText(AppSession.getHttpParam("_HTTPPARAM_"), useUtf8);
				EncodedText encQueryPayload = new EncodedText(payloadBuf.toString(), useUtf8);

				int encodeMode = CProfile.GetEncodeMode();

				// With encode mode 1 the parts are not translated one by one; the whole body is
				// translated at the end instead.
				if (encodeMode != 1) {
					encQueryType.translate(usePipeline == 2 ? 2 : 0);
					encCid.translate(usePipeline);
					encUserId.translate(usePipeline);
					encHttpParam.translate(usePipeline);
				}

				encQueryType.encodeUrl();
				encCid.encodeUrl();
				encUserId.encodeUrl();
				encHttpParam.encodeUrl();

				// A NoSql payload is a name=value list that buildQuery turns into form pairs; any
				// other payload becomes the single value of the sql field.
				if (hasKeyword) {
					CStringArray tokens = new CStringArray();
					TextHelper.tokenize(payloadBuf, tokens);
					payloadBuf.setLength(0);
					encQueryPayload.text = payloadBuf.append(buildQuery(usePipeline, tokens, useUtf8)).toString();
				} else {
					if (encodeMode != 1)
						encQueryPayload.translate(usePipeline);
					encQueryPayload.encodeUrlInPlace();
				}

				EncodedText requestBuf = new EncodedText();

				// With the default keys, offset -1 and mode 0, this gives
				// "cid=<cid>&uid=<user>&cmd=select&pos=-1&mod=0&param=<p>&". The extra fields and
				// params follow, then "sql=" and the payload. With NoSql the "sql=" prefix is left
				// out, because the payload is already name=value pairs built by buildQuery.
				requestBuf.append(String.format("%s=%s&%s=%s&%s=%s&%s=%d&%s=%d&%s=%s&", cidParam, encCid.getText(),
						uidParam, encUserId.getText(), cmdParam, encQueryType.getText(), posParam, offset, modParam,
						mode, paramKey, encHttpParam.getText()));

				if (callerWnd != null && extraFieldNames.getCount() > 0) {
					for (int fi = 0; fi < extraFieldNames.getCount(); fi++) {
						requestBuf.appendFrom(new EncodedText(extraFieldNames.getAt(fi), useUtf8));
						requestBuf.append("=");

						String fieldValue = VData.MakeData(callerWnd, extraFieldValues.getAt(fi), 1).getM_str();
						EncodedText extraFieldValueEncoding = new EncodedText(fieldValue, useUtf8);

						// Extra values are translated only when the encode mode is below 1, a
						// narrower test than the one used for the fixed parts.
						if (encodeMode < 1) {
							extraFieldValueEncoding.translate(usePipeline);
						}
						extraFieldValueEncoding.encodeUrl();
						requestBuf.appendFrom(extraFieldValueEncoding);
						requestBuf.append("&");
					}
				}

				for (int pi = 0; pi < extraParamNames.getCount(); pi++) {
					requestBuf.appendFrom(new EncodedText(extraParamNames.getAt(pi), useUtf8));
					requestBuf.append("=");

					EncodedText extraParamValueEncoding = new EncodedText(extraParamValues.getAt(pi), useUtf8);

					if (encodeMode < 1) {
						extraParamValueEncoding.translate(usePipeline);
					}
					extraParamValueEncoding.encodeUrl();
					requestBuf.appendFrom(extraParamValueEncoding);
					requestBuf.append("&");
				}

				if (!hasKeyword) {
					requestBuf.append(sqlParam);
					requestBuf.append("=");
				}

				requestBuf.append(encQueryPayload.getText());

				// The whole body is translated for encode mode 1, after every part has been
				// URL-encoded.
				if (encodeMode == 1) {
					requestBuf.translate(usePipeline);
				}

				int stateResult = postWithRetry(callerWnd, queryType, requestBuf.getText(), encodingHolder, mode,
						table, workPath.toString(), outTail) ? 1 : 0;

				return new int[] { stateResult, encodingHolder[0], mode };
			}

			tempPayload = StringUtil.trimLeadingChar(tempPayload, ',');
			payloadBuf.setLength(0);
			payloadBuf.append(tempPayload);
		}
	}
	
	/**
	 * Loads the query result for table into metaData and payloadRows and returns the loader's
	 * result, or 0 on failure. RunTable.getPrecision picks the source: 3 posts a select into a
	 * temporary work file, 4 and 5 fetch a URL directly, and any other value loads the file at the
	 * download path. The format code then picks TextDb for 1, 2 and 4, XmlDocument for 3, and no
	 * loader for 0 or 9.
	 */
	public static int fetchData(CEditWnd callerWnd, int table, String queryType, CObArray metaData, CObArray payloadRows,
			int byteLimit, StringBuffer errorStatus) {
		StringBuilder workPath = new StringBuilder(CIO.GetDownloadPath());

		int format = RunTable.getPrecision(table);
		int[] encodingHolder = new int[1];
		encodingHolder[0] = RunTable.getSize(table);

		int decodeMode;
		boolean cleanSource;

		if (format == 3) {
			// Mode bit 8 hides server messages when the window does not show query errors.
			int connectionFlags = callerWnd != null && !callerWnd.IsShowQueryError() ? 8 : 0;

			Timestamp timestamp = Timestamp.now();
			int millis = (int) (System.currentTimeMillis() % 100000L);

			// Work file name built from the current time; for example, month 3, day 7, 14:05:09
			// and millis 42 give "mb_work0307140509042000".
			String tempFileName = String.format("mb_work%02d%02d%02d%02d%02d%03d000",
					timestamp.month(),
					timestamp.dayOfMonth(),
					timestamp.hour(),
					timestamp.minute(),
					timestamp.second(),
					millis);

			workPath.setLength(0);
			workPath.append(CProfile.GetWorkPath(tempFileName));

			int result_code[] = sendQueryFull(callerWnd, table, "select", queryType, byteLimit, encodingHolder,
					connectionFlags, workPath, errorStatus);

			// The format and mode that sendQueryFull ended with are copied back, because its
			// options can change both.
			encodingHolder[0] = result_code[1];
			int resultMode = result_code[2];

			if (result_code[0] == 0) {
				return 0;
			}

			// A query that names a thread number returns 0 here without loading.
			if (SelectQuery.parseThreadNumber(queryType) != -1) {
				return 0;
			}

			// NoEncode (bit 64) gives decode mode 0. Otherwise a decode profile gives 2 unless the
			// encode mode is 1, a primary table gives 1, and any other table gives 0.
			if ((resultMode & 64) == 0) {
				if (CProfile.IsDecode()) {
					decodeMode = CProfile.GetEncodeMode() != 1 ? 2 : 0;
				} else if (RunTable.isPrimary(table)) {
					decodeMode = 1;
				} else {
					decodeMode = 0;
				}
			} else {
				decodeMode = 0;
			}
			// The temporary work file is removed after loading.
			cleanSource = true;
		} else if (format == 4 || format == 5) {
			// Boolean-type tables use the query text itself as the work path and are read as XML
			// (format 3).
			if (RunTable.isBooleanType(table)) {
				workPath.setLength(0);
				workPath.append(queryType);

				encodingHolder[0] = 3;
			}

			AppSession.clearLastData();

			StringBuffer url = new StringBuffer(RunTable.getDbName(table));
			StringBuffer query = new StringBuffer(queryType);
			// Minked parse: a URL or Agent clause is applied, and a leading NoSql stays in the
			// query.
			boolean hasKeyword = parseUrlSpec(query, url, true);

			if (!CIO.IsRemote(url.toString())) {
				url = new StringBuffer(StringUtil.insertString(url.toString(), 0, "http://"));
			}

			if (!StringUtil.isEmptyBuffer(query)) {
				// Format 4 appends "cmd=<select>&pos=<limit>&param=<p>&sql=<query>" to the URL
				// after '?' or '&', whichever fits. Format 5 appends the unquoted query as a path
				// segment, but only when the URL does not already end with '/'.
				if (format == 4) {
					reloadSettings();

					url.append(TextUtils2.indexOfCharBuffer(url, '?') > 0 ? "&" : "?");

					boolean useUtf8 = encodingHolder[0] == 4;

					if (!StringUtil.regionNotEqualsBuffer(query, "UTF8", 4)) {
						query.replace(0, query.length(), StringUtil.removeRange(query.toString(), 0, 4));
						query.replace(0, query.length(), StringUtil.trimLeadingChar(query.toString(), ','));
						useUtf8 = true;
					}

					EncodedText encQueryType = new EncodedText(selectParam, useUtf8);
					EncodedText encHttpParam = new EncodedText(AppSession.getHttpParam("_HTTPPARAM_"), useUtf8);
					EncodedText encQueryPayload = new EncodedText(query.toString(), useUtf8);

					encQueryType.encodeUrl();
					encHttpParam.encodeUrl();

					if (hasKeyword) {
						CStringArray tokens = new CStringArray();
						TextHelper.tokenize(query, tokens);

						String built = buildQuery(0, tokens, useUtf8);

						query.replace(0, built.length(), built);
						encQueryPayload = new EncodedText(query.toString());
					} else {
						encQueryPayload.encodeUrl();
					}

					EncodedText requestBuf = new EncodedText();
					String header = String.format("%s=%s&%s=%d&%s=%s&", cmdParam, encQueryType.text, posParam,
							byteLimit, paramKey, encHttpParam.text);
					requestBuf.text = requestBuf.text + header;

					if (!hasKeyword) {
						requestBuf.text = requestBuf.text + sqlParam;
						requestBuf.text = requestBuf.text + "=";
					}

					String request = requestBuf.text + encQueryPayload;
					requestBuf.text = request;
					url.append(request);
				} else if (url.length() > 0 && url.charAt(url.length() - 1) != '/') {
					url.append('/');
					url.append(TextUtils2.unquote(query.toString()));
				}
			}

			ActionContext openArgs = new ActionContext();

			if (!openArgs.open(workPath.toString(), 36865)) {
				AppSession.setLastData(TextHelper.formatString(5155, workPath.toString()));
				return 0;
			}

			InputStream stream = null;
			FileOutputStream oStream = null;
			FileReader file_reader = null;
			BufferedReader reader = null;
			try {
				StringUtil.regionNotEqualsBuffer(url, "https://", 8);
				Log.d("lorsanix", "MyBuilder SEND URL Data(b): " + url.toString());
				URLConnection connection = new URL(url.toString()).openConnection();
				connection.connect();
				connection.setRequestProperty("Cookie", MinkConnect.getCookie());
				stream = connection.getInputStream();
				oStream = new FileOutputStream(openArgs.getFile());

				// The body is copied byte by byte, and the code records whether any byte arrived
				// so that the prefix read is skipped for an empty reply.
				int nextByte;
				boolean hasData = false;
				while ((nextByte = stream.read()) != -1) {
					oStream.write(nextByte);
					hasData = true;
				}

				openArgs.close();
				stream.close();
				oStream.close();

				file_reader = new FileReader(openArgs.getFile());
				reader = new BufferedReader(file_reader, 8192);
				// Only the first 1024 chars are read for format detection.
				char buf[] = new char[1024];
				if (hasData) {
					reader.read(buf);
				}
				String content = new String(buf).trim();

				if (isNotHtml(content)) {
					encodingHolder[0] = 9;
				}

				if (encodingHolder[0] == 0) {
					encodingHolder[0] = detectFormat(content, content.length());
				}

				CIO.Remove(workPath.toString());

				lastError = " Open URL failed ";
				TextHelper.showMessage((Context2) null, " Open URL failed ", 5123);
				AppSession.setLastData(lastError);
			} catch (Exception e) {
				D.err(e);
				CIO.Remove(workPath.toString());
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception ex) {
						// ignored
					}
				}
				if (oStream != null) {
					try {
						oStream.close();
					} catch (Exception ex) {
						// ignored
					}
				}
				try {
					openArgs.close();
				} catch (Exception ex) {
					// ignored
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex) {
						// ignored
					}
				}
				if (file_reader != null) {
					try {
						file_reader.close();
					} catch (Exception ex) {
						// ignored
					}
				}
			}
			return 0;
		} else {
			decodeMode = 0;
			cleanSource = false;
		}

		// Formats 1, 2 and 4 are text tables read by TextDb with the decode mode; 3 is XML.
		int encoding = encodingHolder[0];

		if (encoding != 9 && encoding != 0) {
			if (encoding != 1 && encoding != 2 && encoding != 4) {
				if (encoding == 3) {
					// Cached documents for this file name are dropped first, so the query reads
					// the fresh file.
					XmlDocument.unloadDocuments(CIO.GetFileName(workPath.toString()));
					int nLoadResult = XmlDocument.queryFile(workPath.toString(), metaData, payloadRows);
					if (cleanSource)
						CIO.Remove(workPath.toString());
					return nLoadResult;
				}
				return 0;
			}

			// Loads are serialized on the Object class monitor, which any other code locking on
			// that class also shares.
			synchronized (Object.class) {
				int nLoadResult = TextDb.loadFileRange(workPath.toString(), metaData, payloadRows, encodingHolder[0],
						decodeMode);
				if (cleanSource)
					CIO.Remove(workPath.toString());
				return nLoadResult;
			}
		}

		// Formats 0 and 9 load no rows, and 0 is returned.
		String content = CIO.LoadFile(workPath.toString(), false);
		TextUtils2.fitToCharLength(content == null ? "" : content, 128);
		return 0;
	}
	
	/**
	 * True when the text is an HTML page by the strict form of checkHtmlReply.
	 */
	public static boolean isNotHtml(String data) {
		return checkHtmlReply(data, false);
	}

	/**
	 * Turns the tokens of a NoSql payload into form pairs. '=' switches to value mode and ','
	 * becomes '&' and switches back to name mode. Other tokens are unescaped and URL-encoded, and
	 * values are also translated at level encoding unless the encode mode is 1. URL and Agent
	 * clauses are copied raw with their '=', value and optional comma. For example, the tokens a =
	 * 1 and 2 , b = 3 give encoded "a", "=", encoded "1,2", "&", encoded "b", "=", encoded "3".
	 */
	public static String buildQuery(int encoding, CStringArray fields, boolean isVarString) {
		int client = CProfile.GetEncodeMode();

		String resultQuery = "";
		boolean isValue = false;

		for (int i = 0; i < fields.getCount(); i++) {
			String el = fields.getAt(i);
			if (StringUtil.compareIgnoreCase(el, "URL") == 0 || StringUtil.compareIgnoreCase(el, "Agent") == 0) {
				resultQuery += el;
				if (i + 1 < fields.getCount()) {
					resultQuery += fields.getAt(i + 1);
				}
				if (i + 2 < fields.getCount()) {
					resultQuery += fields.getAt(i + 2);
				}

				if (i + 3 < fields.getCount() && fields.getAt(i + 3).equals(",")) {
					resultQuery += fields.getAt(i + 3);
					i += 3;
				} else {
					i += 2;
				}
			} else {
				if (el.equals("=")) {
					resultQuery += el;
					isValue = true;
				} else {
					if (el.equals(",")) {
						resultQuery += "&";
						isValue = false;
					} else {
						el = TextUtils2.unescapeString(el, false);

						// values joined with "and" are sent as a comma separated list
						while (i + 1 < fields.getCount() && StringUtil.compareIgnoreCase(fields.getAt(i + 1), "and") == 0) {
							el += ",";
							// i moves past "and" onto the next value; a trailing "and" adds only
							// the comma.
							i += 2;
							if (i < fields.getCount()) {
								el += TextUtils2.unescapeString(fields.getAt(i), false);
							}
						}

						EncodedText et = new EncodedText(el, isVarString);
						if (isValue && client != 1) {
							et.translate(encoding);
						}
						et.encodeUrl();
						resultQuery += et.getText();
					}
				}
			}
		}

		return resultQuery;
	}

	/**
	 * Same parsing as addCookies, but a name already stored for the origin gets the new value.
	 * postWithRetry uses this variant when mode bit 128 is set.
	 */
	public static void updateCookies(String url, String setCookieHeader) {
		if (StringUtil.isEmptyString(setCookieHeader))
			return;

		CStringArray parts = new CStringArray();
		TextHelper.split(setCookieHeader, parts, ';');

		if (parts.getCount() < 1)
			return;

		if (!StringUtil.isEmptyString(url)) {
			StringBuffer b = new StringBuffer(url);
			splitUrl(b);
		}

		String addr = secure ? "https://" + host : "http://" + host;

		if (port != 0) {
			addr += ":";
			addr += TextUtils2.formatInt(port);
		}

		for (int i = 0; i < parts.getCount(); i++) {
			String itext = parts.getAt(i);
			int j = StringUtil.indexOfChar(itext, '=');
			if (j < 1)
				continue;

			String value = StringUtil.substringFrom(itext, j + 1);
			String name = itext.substring(0, j);

			int k = 0;
			while (k < cookieHosts.getCount()) {
				if (StringUtil.compareIgnoreCase(cookieHosts.getAt(k), addr) == 0
						&& StringUtil.compareIgnoreCase(cookieNames.getAt(k), name) == 0) {
					cookieValues.setAt(k, value);
					break;
				}
				k++;
			}

			if (k >= cookieHosts.getCount()) {
				cookieHosts.appendElement(addr);
				cookieNames.appendElement(name);
				cookieValues.appendElement(value);
			}
		}
	}

	/**
	 * Sets serverName for url and returns false only when the key request fails. A known URL,
	 * ignoring case, reuses its cached key. Otherwise an "httpkey" request goes to the current
	 * connection fields, so splitUrl must already point at this server; with the default names the
	 * body is "cmd=httpkey&pos=-1&sql=". The reply text between the first '{' and the next '}' is
	 * sanitized and becomes the key, and a reply without '{' is used whole. An empty key keeps the
	 * default name set below and is not cached, so the next call asks again.
	 */
	public static boolean resolveServerKey(CEditWnd callerWnd, StringBuffer url) {
		for (int i = 0; i < knownServerUrls.getCount(); i++) {
			if (StringUtil.compareIgnoreCase(knownServerUrls.getAt(i), url.toString()) == 0) {
				serverName = knownServerNames.getAt(i);
				return true;
			}
		}

		serverName = "MyBuilder";

		ServerRequest.reloadSettings();

		String httpKeyRequest = String.format("%s=%s&%s=-1&%s=", cmdParam, httpKeyParam, posParam, sqlParam);
		if (!postRequest(callerWnd, "httpkey", httpKeyRequest, new int[] { 0 })) {
			return false;
		}

		String key = AppSession.getLastData();

		// the key is sent between braces
		int braceStart = StringUtil.indexOfChar(key, '{');
		if (braceStart >= 0) {
			key = StringUtil.removeRange(key, 0, braceStart + 1);
			int braceEnd = StringUtil.indexOfChar(key, '}');
			if (braceEnd >= 0) {
				key = key.substring(0, braceEnd);
			}

			if (!StringUtil.isEmptyString(key)) {
				key = TextUtils2.sanitize(key);
			}
		}

		if (!StringUtil.isEmptyString(key)) {
			serverName = key;
			knownServerUrls.appendElement(url);
			knownServerNames.appendElement(key);
		}

		return true;
	}

	/**
	 * Uploads the listed files to the upload URL in chunks and returns true only when every
	 * accepted file was fully confirmed. fileNames holds one path per CRLF line. The UploadExt
	 * control filters them by extension, as an allow list or, when its first word is "exclude", as
	 * a deny list. localPath gives the remote directory and the name of the first file, and the
	 * first failed or partly confirmed file stops the whole upload.
	 */
	public static boolean uploadFiles(CEditWnd callerWnd, String fileNames, String localPath, String dataSourceType, boolean isBuffer,
			boolean encodeFlag, boolean decodeFlag, boolean useThreading) {
		StringBuffer sp = new StringBuffer();

		// A source type that starts with "http" is used as the whole URL. Otherwise it is appended
		// to the UploadURL control after '/'; for example, "srv/up" and "a.jsp" give
		// "srv/up/a.jsp".
		if (dataSourceType == null || StringUtil.regionNotEqualsIgnoreCase(dataSourceType, "http", 4)) {
			sp = new StringBuffer(CProfile.GetControl("UploadURL"));
		}

		if (dataSourceType != null && !StringUtil.isEmptyString(dataSourceType)) {
			if (!StringUtil.isEmptyBuffer(sp)) {
				sp.append("/");
			}
			sp.append(dataSourceType);
		}

		if (StringUtil.isEmptyBuffer(sp)) {
			return false;
		}

		CStringArray delimeter = new CStringArray();
		String buff = CProfile.GetControl("UploadExt");
		boolean exclude = false;
		if (!StringUtil.isEmptyString(buff)) {
			MacroScript.splitCommands(buff, delimeter);
			if (delimeter.getCount() > 0 && StringUtil.compareIgnoreCase(delimeter.getAt(0), "exclude") == 0) {
				delimeter.removeAt(0);
				exclude = true;
			}
		}

		CStringArray sFile = new CStringArray();
		String line = fileNames;
		int nFile = 0;

		// one file name per line, filtered by the upload extensions
		while (!StringUtil.isEmptyString(line)) {
			String rest = "";
			int iter = TextUtils2.indexOf(line, "\r\n");
			if (iter >= 0) {
				rest = StringUtil.substringFrom(line, iter + 2);
				line = line.substring(0, iter);
			}

			boolean bInc = true;
			if (delimeter.getCount() > 0) {
				String ext = CIO.GetFileExt(line);
				if (!StringUtil.isEmptyString(ext)) {
					ext = StringUtil.trimLeadingChar(ext, '.');
				}

				int found = TextHelper.indexOf(delimeter, ext);
				if (exclude && found >= 0 || !exclude && found < 0) {
					bInc = false;
				}
			}

			if (bInc) {
				String workFile = CProfile.SetWorkPath(CProfile.SetPath(line), false);

				// Missing files are skipped unless decodeFlag is set; nFile sums the sizes of the
				// accepted files for the buffer size below.
				if (!StringUtil.isEmptyString(workFile) && (decodeFlag || CIO.FileExist(workFile) != 0)) {
					nFile = (int) (nFile + CIO.GetFileSize(workFile));
					sFile.appendElement(workFile);
				}
			}

			line = rest;
		}

		if (sFile.getCount() < 1) {
			return false;
		}

		// Sets the connection fields that postRequestFlags posts to.
		splitUrl(sp);
		int encodeMode = CProfile.GetEncodeMode();

		EncodedText postArg = new EncodedText();
		String str = "";

		for (int iter = 0; iter < uploadFieldNames.getCount(); iter++) {
			String fieldName = uploadFieldNames.getAt(iter);
			String fieldValue = uploadFieldValues.getAt(iter);

			if (!StringUtil.isEmptyString(str)) {
				str += "&";
			}
			str += fieldName;
			str += "=";
			str += fieldValue;

			EncodedText name = new EncodedText(fieldName, isBuffer);
			EncodedText data = new EncodedText(fieldValue, isBuffer);

			name.encodeUrl();
			if (encodeMode != 1) {
				data.translate(0);
			}
			data.encodeUrl();

			postArg.append("&");
			postArg.appendFrom(name);
			postArg.append("=");
			postArg.appendFrom(data);
		}

		String sName = TextUtils2.replaceLiteral(localPath, "\\", "/");
		int slashPos = TextUtils2.lastIndexOfChar(sName, '/');
		String sLast;
		if (slashPos >= 0) {
			sLast = StringUtil.left(sName, slashPos + 1);
			sName = StringUtil.removeRange(sName, 0, slashPos + 1);
		} else {
			sLast = "";
		}

		// The buffer size is the UploadSize control, or a tenth of totalLen when that control is
		// below 4096. It is capped by UploadMax (default 4096000) when that is positive, then
		// raised to at least 65536 and rounded down to a multiple of 4. For example, UploadSize 0
		// with totalLen 1000000 gives 100000, and totalLen 200000 gives 20000, which is raised to
		// 65536.
		int totalLen = StringUtil.scaledValue(nFile, 4, 3);
		int nBufSize = CProfile.GetControlInt("UploadSize");
		if (nBufSize < 4096) {
			nBufSize = totalLen / 10;
		}
		int nMax = CProfile.GetControlInt("UploadMax", 4096000);
		if (nMax > 0 && nBufSize > nMax) {
			nBufSize = nMax;
		}
		nBufSize = (nBufSize < 65536 ? 65536 : nBufSize) / 4 * 4;

		char[] useBuf = new char[nBufSize];
		int uploaded = 0;

		for (int fileIdx = 0; fileIdx < sFile.getCount(); fileIdx++) {
			String sPath = sFile.getAt(fileIdx);
			int backslash = TextUtils2.lastIndexOfChar(sPath, '\\');
			String baseName;
			if (backslash >= 0) {
				baseName = StringUtil.removeRange(sPath, 0, backslash + 1);
			} else {
				baseName = sPath;
			}
			// The first file takes its name from localPath. Once a file is uploaded, sName is
			// cleared, so later files use their own base name after the last backslash, always
			// under sLast.
			if (StringUtil.isEmptyString(sName)) {
				sName = baseName;
			}
			sName = StringUtil.insertString(sName, 0, sLast);

			EncodedText name = new EncodedText(sName, isBuffer);
			name.encodeUrl();

			ActionContext fileCtx = new ActionContext();
			boolean opened = fileCtx.open(sPath, 32768);
			long dataLen = opened ? fileCtx.length() : 0L;

			if (decodeFlag || dataLen >= 1L) {
				long confirmed = 0L;
				boolean bRet = true;
				int nAppend = 0;

				// send the file in chunks until the server confirmed all of it
				while (true) {
					int have;
					boolean more;
					if (opened) {
						int chunk = StringUtil.scaledValue(nBufSize, 3, 4);
						have = fileCtx.read(useBuf, chunk);
						// A chunk is the last one when it came back short or the read reached the
						// file length.
						more = have >= chunk && fileCtx.getPosition() < dataLen;
					} else {
						have = 0;
						more = false;
					}

					useBuf[have] = 0;

					// An empty read on a non-empty file ends the loop before anything is posted.
					if (have < 1 && dataLen > 0L) {
						break;
					}

					String data;
					if (useThreading) {
						char[] converted = TextUtils2.charsToCharset(useBuf, have);
						data = urlEncode(new String(converted));
					} else {
						data = urlEncode(new String(useBuf, 0, have));
					}

					// Each post carries the remote name, the chunk index in append (0 for the
					// first chunk), end=1 on the last chunk, the upload fields and the encoded
					// data.
					EncodedText body = new EncodedText();
					body.append("name=");
					body.appendFrom(name);
					body.append("&append=");
					body.append(String.format("%d", nAppend));
					body.append(more ? "&end=0" : "&end=1");
					body.appendFrom(postArg);
					body.append("&data=");
					body.append(data);

					if (encodeMode == 1) {
						body.translate(0);
					}

					int[] sRet = { 0 };
					// Mode 24 stores the server reply without a message box. The reply is read as
					// the number of bytes the server has confirmed, and 0 for a non-empty file
					// counts as a failure.
					bRet = postRequestFlags(callerWnd, "Upload", body.getText(), sRet, 24);
					confirmed = StringUtil.parseIntValue(AppSession.getLastData());
					if (bRet && confirmed == 0L && dataLen > 0L) {
						bRet = false;
					}

					if (!bRet || !more) {
						break;
					}
					nAppend++;
				}

				if (opened) {
					fileCtx.close();
				}
				// The file counts only when the confirmed number equals its length; otherwise the
				// remaining files are not sent.
				if (bRet && confirmed != dataLen || !bRet) {
					break;
				}
				uploaded++;
				sName = "";
			} else {
				// Without decodeFlag, a file that is empty or could not be opened is counted as
				// done without a post.
				if (opened) {
					fileCtx.close();
				}
				uploaded++;
			}
		}

		// True only when each accepted file was counted.
		return uploaded == sFile.getCount();
	}

}

/*
 * Turns plain text into HTML-safe text one char at a time, or wraps multi-line text in a CDATA
 * section when asked. A shared static switch decides whether whitespace becomes "&nbsp" text or a
 * plain space.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;
import com.calralix.core.def.RunDefs;

public abstract class HtmlEscaper implements RunDefs {
	/**
	 * Global for every caller, so setEscapeSpaces changes the output of all later calls.
	 */
	public static boolean escapeSpaces = true;

	public static String escape(String escaped) {
		// Newlines become "<br>" and spaces become entities, so "a<b\n" yields "a&lt;b<br>".
		return escapeHtml(escaped, true, true, false);
	}

	public static String escapeHtml(String source, boolean newLine, boolean allSpaces, boolean cdata) {
		String escaped = "";
		if (source != null && !StringUtil.isEmptyString(source)) {
			// In CDATA mode, a source holding a newline is returned whole and unescaped inside the
			// section.
			if (cdata && TextUtils2.indexOf(source, "\n") >= 0)
				return String.format("<![CDATA[%s]]>", source);
			StringUtil.length(source);
			for (char ch : source.toCharArray()) {
				// Carriage returns are always dropped, so "\r\n" reaches the branches below as a
				// single newline.
				if (ch == 13)
					continue;
				if (cdata && ch == 10) {
					escaped = escaped + "\r";
					escaped = escaped + '\n';
				}
				else if (cdata && ch == 9) {
					escaped = escaped + ch;
				}
				else if (newLine && ch == 10) {
					escaped = escaped + "<br>";
				}
				else if (ch <= 32)
					if (allSpaces && escapeSpaces)
						escaped = escaped + "&nbsp";
					else
						escaped = escaped + ' ';
				else if (ch == 60)
					escaped = escaped + "&lt;";
				else if (ch == 62)
					escaped = escaped + "&gt;";
				else if (ch == 38)
					escaped = escaped + "&amp;";
				else
					escaped = escaped + ch;
			}
		}
		return escaped;
	}

	public static void setEscapeSpaces(boolean escapeSpaces) {
		HtmlEscaper.escapeSpaces = escapeSpaces;
	}
}

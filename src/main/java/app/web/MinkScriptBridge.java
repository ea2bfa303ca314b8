package app.web;

import com.calralix.core.jcore.mink.MinkConnect;

import java.util.StringTokenizer;
import java.util.Vector;

public abstract class MinkScriptBridge {
	public static void openFromQuery(String query) {
		Vector parms = parseParams(query);
		// Reads the first three values in order.
		MinkConnect.runMink((String) parms.elementAt(0), (String) parms.elementAt(1), (String) parms.elementAt(2));
	}

	public static String buildOpenScript(String url) {
		Vector parms = parseParams(url);
		String ret = MinkConnect.runMink((String) parms.elementAt(0), (String) parms.elementAt(1), (String) parms.elementAt(2));
		return "javascript:wcreaFromLorsanix( '" + escapeJsString(ret) + "')";
	}

	private static String escapeJsString(String s) {
		String str = String.valueOf(s);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '_' || c == '-' || c == ',' || c == ' ') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Takes the text after the first ':' (the whole string when there is none), splits on '&' and
	 * keeps each pair's value (all after its first '=') in order; a pair without '=' keeps its whole text.
	 */
	private static Vector parseParams(String url) {
		Vector bits = new Vector();
		String parms = url.substring(url.indexOf(":") + 1);
		StringTokenizer st = new StringTokenizer(parms, "&");
		String vals;
		while (st.hasMoreTokens()) {
			vals = st.nextToken();
			vals = vals.substring(vals.indexOf("=") + 1);
			bits.addElement(vals);
		}
		while (bits.size() < 3) {
			bits.addElement("form1.test1"); // default value when a parameter is missing
		}
		return bits;
	}
}

package app.draw;

import app.common.Timestamp;
import app.text.IniReader;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.D;

import java.io.File;

/**
 * Status of one file, as ActionContext.getStatus fills it and ActionContext.setStatus writes it
 * back. Attribute bit 0x1 is read-only, 0x10 a directory.
 */
public class FileInfo2 {
	public Timestamp createTime;
	public Timestamp modifyTime;
	public long size;
	public int attributes;
	public File source;

	/**
	 * Reads entry key of section from the ini file at path into buf (at most len chars) and gives
	 * it as a time in milliseconds; a missing entry gives def, and text that is no time gives 0.
	 */
	public static long readTimestamp(String section, String key, String def, char[] buf, int len, String path) {
		StringBuffer value = new StringBuffer();
		IniReader.loadIniValue(section, key, def, value, len, path);
		String text = value.toString();
		if (text.equals("null"))
			text = def;
		if (text.length() > len)
			text = text.substring(0, len);
		text.getChars(0, Math.min(text.length(), buf.length), buf, 0);
		try {
			return CProfile.GetFileTime(text.trim());
		} catch (Exception e) {
			D.err(e);
			return 0;
		}
	}
}

package app.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole file as UTF-8 text.
 */
public class FileTextReader {

	public static String readText(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return StreamUtil.readText(is);
		} finally {
			StreamUtil.closeQuietly(is);
		}
	}
}

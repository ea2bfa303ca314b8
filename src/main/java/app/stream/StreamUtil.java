package app.stream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

/**
 * Stream helpers: copying, reading whole streams (text is UTF-8) and closing without errors.
 */
public class StreamUtil {

	public static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Told of the bytes copied so far; returning false stops the copy.
	 */
	public interface ProgressListener {
		public boolean onBytesCopied(int current, int total);
	}

	public static void close(Closeable c) {
		closeQuietly(c);
	}

	public static void closeInput(InputStream is) {
		closeQuietly(is);
	}

	public static void closeOutput(OutputStream os) {
		closeQuietly(os);
	}

	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	public static long copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
			total += count;
		}
		os.flush();
		return total;
	}

	/**
	 * Copies is to os in bufferSize chunks, telling listener after each chunk. Returns false when
	 * the listener stops the copy.
	 */
	public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize) throws IOException {
		int total = is.available();
		int current = 0;
		byte[] buffer = new byte[bufferSize];
		int count;
		while ((count = is.read(buffer, 0, bufferSize)) != -1) {
			os.write(buffer, 0, count);
			current += count;
			if (listener != null && !listener.onBytesCopied(current, total))
				return false;
		}
		os.flush();
		return true;
	}

	public static void write(byte[] data, OutputStream os) throws IOException {
		os.write(data);
		os.flush();
	}

	/**
	 * Fills buffer from is; throws EOFException when the stream ends first.
	 */
	public static void readFully(InputStream is, byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = is.read(buffer, offset, buffer.length - offset);
			if (count < 0)
				throw new EOFException();
			offset += count;
		}
	}

	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(is, bos);
		return bos.toByteArray();
	}

	public static String readString(InputStream is) throws IOException {
		return new String(toByteArray(is), StandardCharsets.UTF_8);
	}

	public static String readText(InputStream is) throws IOException {
		return readString(is);
	}

	public static List readLines(InputStream is) throws IOException {
		List lines = new Vector();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null)
			lines.add(line);
		return lines;
	}
}

package app.draw;

import app.text2.LineHandler;

import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * A disk file opened with the open flags of a CFile: 0x1 write, 0x2 read and write, 0x1000
 * create, 0x2000 keep the contents on create; other bits (share mode, binary) change nothing here.
 */
public class ActionContext {
	public static final int MODE_WRITE = 0x1;
	public static final int MODE_READ_WRITE = 0x2;
	public static final int MODE_CREATE = 0x1000;
	public static final int MODE_NO_TRUNCATE = 0x2000;

	protected File file;
	protected RandomAccessFile stream;

	public ActionContext() {
	}

	/**
	 * Creates the file at path (emptying it) and opens it for writing.
	 */
	public ActionContext(String path) {
		open(path, MODE_CREATE | MODE_WRITE);
	}

	public boolean open(String path, int flags) {
		return open(path, flags, null);
	}

	public boolean openFile(String path, int flags) {
		return open(path, flags, null);
	}

	public boolean open(String path, int flags, LineHandler error) {
		close();
		try {
			file = new File(path);
			boolean write = (flags & (MODE_WRITE | MODE_READ_WRITE)) != 0;
			boolean create = (flags & MODE_CREATE) != 0;
			if (!create && !file.isFile())
				throw new IOException("file not found: " + path);
			stream = new RandomAccessFile(file, write || create ? "rw" : "r");
			if (create && (flags & MODE_NO_TRUNCATE) == 0)
				stream.setLength(0);
			return true;
		} catch (Exception e) {
			if (error != null)
				error.error = e;
			stream = null;
			return false;
		}
	}

	public void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				D.err(e);
			}
			stream = null;
		}
	}

	/**
	 * Closes without reporting errors.
	 */
	public void abort() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
			stream = null;
		}
	}

	public void dispose() {
		close();
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return file == null ? "" : file.getPath();
	}

	public long getPosition() {
		try {
			return stream == null ? 0L : stream.getFilePointer();
		} catch (IOException e) {
			D.err(e);
			return 0L;
		}
	}

	/**
	 * origin 0 is the start, 1 the current position, 2 the end. Returns the new position.
	 */
	public long seek(long offset, int origin) {
		if (stream == null)
			return 0L;
		try {
			long base = origin == 1 ? stream.getFilePointer() : (origin == 2 ? stream.length() : 0L);
			stream.seek(base + offset);
			return stream.getFilePointer();
		} catch (IOException e) {
			D.err(e);
			return 0L;
		}
	}

	public void seekToBegin() {
		seek(0L, 0);
	}

	/**
	 * Back to the start of the file.
	 */
	public void reset() {
		seekToBegin();
	}

	public long length() {
		try {
			if (stream != null)
				return stream.length();
			return file == null ? 0L : file.length();
		} catch (IOException e) {
			D.err(e);
			return 0L;
		}
	}

	/**
	 * Reads up to count bytes; returns the number read (0 at the end).
	 */
	public int read(byte[] buffer, int count) {
		if (stream == null)
			return 0;
		try {
			int total = 0;
			count = Math.min(count, buffer.length);
			while (total < count) {
				int n = stream.read(buffer, total, count - total);
				if (n < 0)
					break;
				total += n;
			}
			return total;
		} catch (IOException e) {
			D.err(e);
			return 0;
		}
	}

	/**
	 * Reads up to count bytes, one byte to each char.
	 */
	public int read(char[] buffer, int count) {
		byte[] bytes = new byte[Math.min(count, buffer.length)];
		int n = read(bytes, bytes.length);
		for (int i = 0; i < n; i++)
			buffer[i] = (char) (bytes[i] & 0xFF);
		return n;
	}

	/**
	 * Writes the first count chars of text, in UTF-8 while CIO is in UTF-8 mode, else in the
	 * default charset.
	 */
	public void writeString(String text, int count) {
		if (stream == null || text == null)
			return;
		String part = text.substring(0, Math.min(count, text.length()));
		Charset cs = CIO.utf8Mode == 1 ? Charset.forName("UTF-8") : Charset.defaultCharset();
		try {
			stream.write(part.getBytes(cs));
		} catch (IOException e) {
			D.err(e);
		}
	}

	/**
	 * Writes the first count chars as UTF-16LE.
	 */
	public void writeChars(char[] chars, int count) {
		if (stream == null)
			return;
		count = Math.min(count, chars.length);
		byte[] bytes = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			bytes[i * 2] = (byte) (chars[i] & 0xFF);
			bytes[i * 2 + 1] = (byte) ((chars[i] >> 8) & 0xFF);
		}
		try {
			stream.write(bytes);
		} catch (IOException e) {
			D.err(e);
		}
	}

	/**
	 * The first four bytes of the file as a little-endian value, or 0 when there are fewer.
	 */
	public long getSignature() {
		if (file == null)
			return 0L;
		byte[] b = new byte[4];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int n = 0;
			while (n < 4) {
				int r = in.read(b, n, 4 - n);
				if (r < 0)
					return 0L;
				n += r;
			}
		} catch (IOException e) {
			D.err(e);
			return 0L;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return (b[0] & 0xFFL) | ((b[1] & 0xFFL) << 8) | ((b[2] & 0xFFL) << 16) | ((b[3] & 0xFFL) << 24);
	}

	/**
	 * Closes the file and gives its whole contents as text (UTF-8 while CIO is in UTF-8 mode).
	 */
	public String getText() {
		close();
		if (file == null || !file.isFile())
			return "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			Charset cs = CIO.utf8Mode == 1 ? Charset.forName("UTF-8") : Charset.defaultCharset();
			return new String(out.toByteArray(), cs);
		} catch (IOException e) {
			D.err(e);
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Fills info with the status of the file at path; false when there is no such file.
	 */
	public static boolean getStatus(String path, FileInfo2 info) {
		if (path == null)
			return false;
		File f = new File(path);
		if (!f.exists())
			return false;
		info.source = f;
		info.size = f.length();
		info.modifyTime = new app.common.Timestamp(f.lastModified());
		info.createTime = new app.common.Timestamp(f.lastModified());
		info.attributes = (f.canWrite() ? 0 : 0x1) | (f.isDirectory() ? 0x10 : 0);
		return true;
	}

	public static boolean loadInfo(String path, FileInfo2 info) {
		return getStatus(path, info);
	}

	public static boolean readInfo(String path, FileInfo2 info) {
		return getStatus(path, info);
	}

	public static boolean isLoadable(String path, FileInfo2 info) {
		return getStatus(path, info);
	}

	/**
	 * Writes the modify time and the read-only attribute of info to the file at path.
	 */
	public static boolean setStatus(String path, FileInfo2 info) {
		File f = new File(path);
		if (!f.exists())
			return false;
		boolean ok = true;
		if (info.modifyTime != null)
			ok = f.setLastModified(info.modifyTime.millis());
		f.setWritable((info.attributes & 0x1) == 0);
		return ok;
	}

	public static boolean saveInfo(String path, FileInfo2 info) {
		return setStatus(path, info);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean rename(String from, StringBuffer to) {
		return new File(from).renameTo(new File(to.toString()));
	}
}

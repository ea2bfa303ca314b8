/*
 * In-memory file context that stores a capacity and starts open, with zero position, size and
 * limit and no buffer. Seek and close only log a warning, seek always returns 0, and dispose goes
 * through close.
 */
package app.common;

import android.util.Log;
import app.draw.ActionContext;

/**
 * 内存文件数据操作类
 * 
 *
 */
public class MemFile extends ActionContext {
	protected int capacity;
	protected long position;
	protected long size;
	protected long limit;
	protected byte[] buffer;
	protected boolean open;

	public MemFile() {
		// Delegates to the capacity constructor, so both constructors share one initialisation.
		this(1024);
	}

	@Override
	public void dispose() {
		close();
	}

	@Override
	public void close() {
		Log.w("appcore", "CMemFile.Close none");
	}

	@Override
	public long getPosition() {

		return this.position;
	}

	public MemFile(int capacity) {
		this.capacity = capacity;
		this.position = 0L;
		this.size = 0L;
		this.limit = 0L;
		this.buffer = null;
		this.open = true;
	}

	@Override
	public long seek(long offset, int origin) {
		Log.w("appcore", "CMemFile.Seek none");
		return 0L;
	}

}

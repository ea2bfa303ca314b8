package app.progress;

import android.os.AsyncTask;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;

/**
 * Reads the documents named by PRELOAD ahead of time into the window's document cache, off the
 * UI thread, so that opening them later needs no file read.
 */
public class DocumentLoadTask extends AsyncTask<String, Void, Void> {
	CEditWnd window;

	public DocumentLoadTask(CEditWnd window) {
		this.window = window;
	}

	@Override
	protected Void doInBackground(String... names) {
		for (String name : names) {
			try {
				window.SerializeDocPre(name.trim());
			} catch (Exception e) {
				D.err(e);
			}
		}
		return null;
	}
}

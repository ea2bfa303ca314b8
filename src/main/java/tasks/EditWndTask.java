package tasks;

import android.os.AsyncTask;

import com.calralix.core.jcore.mb.CEditWnd;

/**
 * Redraws the edit window from the UI thread once the task has run (the mink "T" command).
 */
public class EditWndTask extends AsyncTask<String, Void, Void> {
	private final CEditWnd window;

	public EditWndTask(CEditWnd window) {
		this.window = window;
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (window != null) {
			window.Invalidate();
		}
	}
}

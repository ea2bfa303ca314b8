package app.progress;

import android.os.AsyncTask;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VArray;

/**
 * Runs a script function of the window after the current event has been handled: the call is
 * made on the UI thread once the task comes back.
 */
public class MakeFuncTask extends AsyncTask<String, Void, Void> {
	CEditWnd window;
	String function;
	VArray args;

	public MakeFuncTask(CEditWnd window, String function, VArray args) {
		this.window = window;
		this.function = function;
		this.args = args;
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		window.MakeFunc(function, args);
	}
}

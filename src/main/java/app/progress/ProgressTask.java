package app.progress;

import android.os.AsyncTask;
import android.os.Handler;

import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.ext.ui.MiProgressDialog;

import app.query.MacroScript;
import app.tabs.Cell;

/**
 * Runs an item's click block (32) behind a progress dialog, as a tab's click does: the dialog is
 * shown, the block runs 20 ms later on the UI thread and the dialog closes after it.
 */
public class ProgressTask extends AsyncTask {
	Cell item;
	MiProgressDialog dialog;

	ProgressTask(MiProgressDialog dialog, Cell item) {
		this.dialog = dialog;
		this.item = item;
	}

	/**
	 * Call from the UI thread; the Handler binds to its looper.
	 */
	public static void runWithProgress(final Cell item) {
		final MiProgressDialog dialog = SystemUtil.showProgressDialog(item.getEditWnd(), item.getName());
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new ProgressTask(dialog, item).execute(item);
			}
		}, 20);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The item is passed through, so block 32 runs in onPostExecute on the UI thread.
		return params[0];
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			MacroScript script = item.getScript();
			if (script != null)
				script.runOnCell(item, 32, true);
		}
		dismissDialog();
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

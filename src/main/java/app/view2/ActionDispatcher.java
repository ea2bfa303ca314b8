package app.view2;

import android.os.AsyncTask;
import android.os.Handler;

import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.ext.ui.MiProgressDialog;

import app.tabs.MacroBlock;

/**
 * Runs a row block's filter action behind a progress dialog, as a tab's click does: the dialog is
 * shown, the action runs 20 ms later on the UI thread and the dialog closes after it.
 */
public class ActionDispatcher extends AsyncTask {
	MacroBlock block;
	int action;
	MiProgressDialog dialog;

	ActionDispatcher(MiProgressDialog dialog, MacroBlock block, int action) {
		this.dialog = dialog;
		this.block = block;
		this.action = action;
	}

	/**
	 * Call from the UI thread; the Handler binds to its looper. Only action 1 runs in batch mode,
	 * as the block's own filter call does.
	 */
	public static void dispatchAction(final MacroBlock block, final int action) {
		final MiProgressDialog dialog = SystemUtil.showProgressDialog(block.getHost().getEditWnd(), block.getHost().getQueryText());
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new ActionDispatcher(dialog, block, action).execute(block);
			}
		}, 20);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The block is passed through, so the action runs in onPostExecute on the UI thread.
		return params[0];
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null && block.getFilter() != null)
			block.getFilter().runFilterFor(block.getHost(), action, action == 1);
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

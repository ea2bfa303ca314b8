/*
 * Stand-in for androidx.fragment.app.DialogFragment (AndroidX fragment library, not served by
 * Maven Central): show() builds the dialog with onCreateDialog, puts the fragment's view in it
 * and shows it; dismiss() closes it and tears the view down.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
	private Dialog mDialog;
	private boolean mCancelable = true;
	private boolean mDismissed;

	public void show(FragmentManager manager, String tag)
	{
		mDismissed = false;
		manager.attach(this);
		mDialog = onCreateDialog(null);
		View view = onCreateView(mDialog.getLayoutInflater(), null, null);
		mView = view;
		if (view != null)
			mDialog.setContentView(view);
		mDialog.setCancelable(mCancelable);
		mDialog.setOnCancelListener(this);
		mDialog.setOnDismissListener(this);
		onActivityCreated(null);
		mDialog.show();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new Dialog(getActivity());
	}

	public Dialog getDialog() { return mDialog; }

	public void setCancelable(boolean cancelable)
	{
		mCancelable = cancelable;
		if (mDialog != null)
			mDialog.setCancelable(cancelable);
	}

	public boolean isCancelable() { return mCancelable; }

	public void dismiss()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void onCancel(DialogInterface dialog) { }

	public void onDismiss(DialogInterface dialog)
	{
		if (mDismissed)
			return;
		mDismissed = true;
		if (getFragmentManager() != null)
			getFragmentManager().remove(this);
	}
}

/*
 * Collects options for a BaseDialogFragment subclass and shows it: show() gets arguments from the
 * subclass, instantiates fragmentClass with them, adds the touch-outside flag and, when there is
 * no target fragment, the request code, then shows the fragment under the tag. BaseDialogFragment
 * reads these keys back.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class DialogBuilder {

	private Fragment targetFragment;

	private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;

	protected final FragmentManager fragmentManager;

	private String tag = "simple_dialog";

	protected final Context context;

	/**
	 * Default request code, passed to the target fragment or stored as "request_code".
	 */
	private int requestCode = -42;

	protected final Class fragmentClass;

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return self();
	}

	public DialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
		this.fragmentManager = fragmentManager;
		// Only the application context is kept, so the builder holds no activity.
		this.context = context.getApplicationContext();
		this.fragmentClass = fragmentClass;
	}

	protected abstract Bundle buildArguments();

	protected abstract DialogBuilder self();

	public DialogFragment show() {
		Bundle arguments = buildArguments();
		// fragmentClass must name a BaseDialogFragment subclass with a public no-argument
		// constructor, or instantiation or the cast fails.
		BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(context, fragmentClass.getName(), arguments);
        arguments.putBoolean("cancelable_oto", cancelOnTouchOutside);
		if (targetFragment != null) {
			fragment.setTargetFragment(targetFragment, requestCode);
		} else {
			// With no target fragment, the request code is carried in the arguments, where
			// findRequestCode reads it.
			arguments.putInt("request_code", requestCode);
		}
		fragment.setCancelable(cancelable);

		// An exception from show is only printed; the fragment is still returned to the caller.
		try {
			fragment.show(fragmentManager, tag);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return fragment;
	}
}

package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

/**
 * Spinner progress dialog: a title, a message and an indeterminate progress bar. It keeps the
 * background of the inflated layout (see BaseDialogFragment.Builder.create).
 */
public class ListPageState extends BaseDialogFragment {

	private DialogInterface.OnKeyListener keyListener;

	public static ListBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ListBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Bundle arguments = getArguments();
		// Without the dim flag the screen behind the dialog is not darkened.
		if (arguments != null && !arguments.getBoolean("dim", true)) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		return dialog;
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder builder) {
		configureText(builder);
		ProgressBar progressBar = new ProgressBar(builder.context);
		progressBar.setIndeterminate(true);
		builder.setCustomView(progressBar);
		return builder;
	}

	/**
	 * Sets the title and the message the builder stored.
	 */
	protected void configureText(BaseDialogFragment.Builder builder) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			String title = arguments.getString("title");
			if (title != null) {
				builder.setTitle(title);
			}
			String message = arguments.getString("message");
			if (message != null) {
				builder.setMessage(message);
			}
		}
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		keyListener = listener;
		if (getDialog() != null) {
			getDialog().setOnKeyListener(listener);
		}
	}

	public static class ListBuilder extends DialogBuilder {
		private String title;
		private String message;
		private boolean dim = true;
		private DialogInterface.OnKeyListener keyListener;

		protected ListBuilder(Context context, FragmentManager fragmentManager) {
			this(context, fragmentManager, ListPageState.class);
		}

		protected ListBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
			super(context, fragmentManager, fragmentClass);
		}

		public ListBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ListBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public ListBuilder setDim(boolean dim) {
			this.dim = dim;
			return this;
		}

		/**
		 * Given to the fragment when show() creates it.
		 */
		public ListBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("message", message);
			args.putBoolean("dim", dim);
			return args;
		}

		@Override
		protected ListBuilder self() {
			return this;
		}

		@Override
		public androidx.fragment.app.DialogFragment show() {
			ListPageState fragment = (ListPageState) super.show();
			if (keyListener != null) {
				fragment.setOnKeyListener(keyListener);
			}
			return fragment;
		}
	}
}

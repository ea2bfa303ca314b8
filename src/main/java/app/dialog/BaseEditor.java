package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

/**
 * Determinate progress dialog: a title, a message, a caption over a horizontal progress bar and
 * a progress text such as "5/20" under it.
 */
public class BaseEditor extends BaseDialogFragment {

	private DialogInterface.OnKeyListener keyListener;
	private ProgressBar progressBar;
	private TextView progressTextView;
	private int max = 100;
	private int progress = 0;
	private String progressText = "";

	public static EditorBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new EditorBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		return dialog;
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder builder) {
		Bundle arguments = getArguments();
		String caption = null;
		if (arguments != null) {
			String title = arguments.getString("title");
			if (title != null) {
				builder.setTitle(title);
			}
			String message = arguments.getString("message");
			if (message != null) {
				builder.setMessage(message);
			}
			caption = arguments.getString("caption");
		}
		Context context = builder.context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (caption != null) {
			TextView captionView = new TextView(context);
			captionView.setText(caption);
			layout.addView(captionView);
		}
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setMax(max);
		progressBar.setProgress(progress);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressTextView = new TextView(context);
		progressTextView.setText(progressText);
		layout.addView(progressTextView);
		builder.setCustomView(layout);
		return builder;
	}

	@Override
	public void onDestroyView() {
		progressBar = null;
		progressTextView = null;
		super.onDestroyView();
	}

	public void setMax(int max) {
		this.max = max;
		if (progressBar != null) {
			progressBar.setMax(max);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	public void setProgressText(String text) {
		this.progressText = text;
		if (progressTextView != null) {
			progressTextView.setText(text);
		}
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		keyListener = listener;
		if (getDialog() != null) {
			getDialog().setOnKeyListener(listener);
		}
	}

	public static class EditorBuilder extends DialogBuilder {
		private String title;
		private String message;
		private String caption;
		private DialogInterface.OnKeyListener keyListener;

		protected EditorBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, BaseEditor.class);
		}

		public EditorBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public EditorBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public EditorBuilder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		/**
		 * Given to the fragment when show() creates it.
		 */
		public EditorBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("message", message);
			args.putString("caption", caption);
			return args;
		}

		@Override
		protected EditorBuilder self() {
			return this;
		}

		@Override
		public androidx.fragment.app.DialogFragment show() {
			BaseEditor fragment = (BaseEditor) super.show();
			if (keyListener != null) {
				fragment.setOnKeyListener(keyListener);
			}
			return fragment;
		}
	}
}

package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

/**
 * Determinate progress dialog: a ListPageState whose spinner is replaced by a caption over a
 * horizontal progress bar and a progress text such as "5/20" under it.
 */
public class BaseEditor extends ListPageState {

	private ProgressBar progressBar;
	private TextView progressTextView;
	private int max = 100;
	private int progress = 0;
	private String progressText = "";

	public static EditorBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new EditorBuilder(context, fragmentManager);
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder builder) {
		configureText(builder);
		Bundle arguments = getArguments();
		String caption = arguments != null ? arguments.getString("caption") : null;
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

	public static class EditorBuilder extends ListPageState.ListBuilder {
		private String caption;

		protected EditorBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, BaseEditor.class);
		}

		public EditorBuilder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = super.buildArguments();
			args.putString("caption", caption);
			return args;
		}

		@Override
		protected EditorBuilder self() {
			return this;
		}
	}
}

package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Themed message dialog: a title, a message and up to three buttons. A button reports to the
 * ButtonListener and closes the dialog.
 */
public class Layout2 extends BaseDialogFragment {
	private int requestCode;
	ButtonListener listener = null;

	public Layout2() {
	}

	public static MessageDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new MessageDialogBuilder(context, fragmentManager);
	}

	public void setListener(ButtonListener l) {
		this.listener = l;
	}

	protected ButtonListener getListener() {
		return (ButtonListener) findListener(listener, ButtonListener.class);
	}

	/**
	 * Adds the button stored under key, if it has a text; which picks the listener call: 1
	 * positive, 2 negative, 3 neutral.
	 */
	private void addButton(BaseDialogFragment.Builder builder, String key, final int which) {
		String text = getArguments().getString(key);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ButtonListener listener = getListener();
				if (listener != null) {
					if (which == 1) {
						listener.onPositiveButtonClicked(requestCode);
					} else if (which == 2) {
						listener.onNegativeButtonClicked(requestCode);
					} else {
						listener.onNeutralButtonClicked(requestCode);
					}
				}
				dismiss();
			}
		};
		if (which == 1) {
			builder.setPositiveButton(text, onClick);
		} else if (which == 2) {
			builder.setNegativeButton(text, onClick);
		} else {
			builder.setNeutralButton(text, onClick);
		}
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder builder) {
		Bundle args = getArguments();
		String title = args.getString("title");
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		CharSequence message = args.getCharSequence("message");
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		addButton(builder, "positive_button", 1);
		addButton(builder, "negative_button", 2);
		addButton(builder, "neutral_button", 3);
		return builder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.requestCode = findRequestCode();
	}

	public static class MessageDialogBuilder extends ButtonDialogBuilder<MessageDialogBuilder> {
		private CharSequence message;

		protected MessageDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, Layout2.class);
		}

		public MessageDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = buildButtonArguments();
			args.putCharSequence("message", message);
			return args;
		}

		@Override
		protected MessageDialogBuilder self() {
			return this;
		}
	}
}

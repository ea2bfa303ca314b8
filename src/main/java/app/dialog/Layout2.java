package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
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

	/**
	 * Order: explicit listener, then target fragment, then the activity when there is no target.
	 */
	protected ButtonListener getListener() {
		if (listener != null) {
			return listener;
		}
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof ButtonListener) {
				return (ButtonListener) targetFragment;
			}
		} else {
			if (getActivity() instanceof ButtonListener) {
				return (ButtonListener) getActivity();
			}
		}
		return null;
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
		String positiveButtonText = args.getString("positive_button");
		if (!TextUtils.isEmpty(positiveButtonText)) {
			builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ButtonListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		String negativeButtonText = args.getString("negative_button");
		if (!TextUtils.isEmpty(negativeButtonText)) {
			builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ButtonListener listener = getListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		String neutralButtonText = args.getString("neutral_button");
		if (!TextUtils.isEmpty(neutralButtonText)) {
			builder.setNeutralButton(neutralButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ButtonListener listener = getListener();
					if (listener != null) {
						listener.onNeutralButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		return builder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getTargetFragment() != null) {
			this.requestCode = getTargetRequestCode();
		} else {
			Bundle args = getArguments();
			if (args != null) {
				this.requestCode = args.getInt("request_code", 0);
			}
		}
	}

	public static class MessageDialogBuilder extends DialogBuilder {
		private String title;
		private CharSequence message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;

		protected MessageDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager, Layout2.class);
		}

		public MessageDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public MessageDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public MessageDialogBuilder setPositiveButtonText(String text) {
			this.positiveButtonText = text;
			return this;
		}

		public MessageDialogBuilder setPositiveButtonText(int textResourceId) {
			this.positiveButtonText = context.getString(textResourceId);
			return this;
		}

		public MessageDialogBuilder setNegativeButtonText(String text) {
			this.negativeButtonText = text;
			return this;
		}

		public MessageDialogBuilder setNegativeButtonText(int textResourceId) {
			this.negativeButtonText = context.getString(textResourceId);
			return this;
		}

		public MessageDialogBuilder setNeutralButtonText(String text) {
			this.neutralButtonText = text;
			return this;
		}

		public MessageDialogBuilder setNeutralButtonText(int textResourceId) {
			this.neutralButtonText = context.getString(textResourceId);
			return this;
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putCharSequence("message", message);
			args.putString("positive_button", positiveButtonText);
			args.putString("negative_button", negativeButtonText);
			args.putString("neutral_button", neutralButtonText);
			return args;
		}

		@Override
		protected MessageDialogBuilder self() {
			return this;
		}
	}
}

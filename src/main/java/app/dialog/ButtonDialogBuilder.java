package app.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Builder part the message and picker dialogs share: the title and the texts of the positive,
 * negative and neutral buttons, put into the arguments under "title", "positive_button",
 * "negative_button" and "neutral_button". Setters return the concrete builder, so calls chain.
 */
public abstract class ButtonDialogBuilder<B extends ButtonDialogBuilder<B>> extends DialogBuilder {
	private String title;
	private String positiveButtonText;
	private String negativeButtonText;
	private String neutralButtonText;

	protected ButtonDialogBuilder(Context context, FragmentManager fragmentManager, Class fragmentClass) {
		super(context, fragmentManager, fragmentClass);
	}

	@Override
	protected abstract B self();

	public B setTitle(String title) {
		this.title = title;
		return self();
	}

	public B setPositiveButtonText(String text) {
		this.positiveButtonText = text;
		return self();
	}

	public B setPositiveButtonText(int textResourceId) {
		return setPositiveButtonText(context.getString(textResourceId));
	}

	public B setNegativeButtonText(String text) {
		this.negativeButtonText = text;
		return self();
	}

	public B setNegativeButtonText(int textResourceId) {
		return setNegativeButtonText(context.getString(textResourceId));
	}

	public B setNeutralButtonText(String text) {
		this.neutralButtonText = text;
		return self();
	}

	public B setNeutralButtonText(int textResourceId) {
		return setNeutralButtonText(context.getString(textResourceId));
	}

	/**
	 * New arguments holding the title and the button texts; subclasses add their own keys.
	 */
	protected Bundle buildButtonArguments() {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("positive_button", positiveButtonText);
		args.putString("negative_button", negativeButtonText);
		args.putString("neutral_button", neutralButtonText);
		return args;
	}
}

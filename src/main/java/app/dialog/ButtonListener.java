package app.dialog;

/**
 * Told which button closed a Layout2 message dialog.
 */
public interface ButtonListener {

	public void onPositiveButtonClicked(int messageId);

	public void onNegativeButtonClicked(int messageId);

	public void onNeutralButtonClicked(int messageId);
}

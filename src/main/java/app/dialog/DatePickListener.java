package app.dialog;

import java.util.Date;

/**
 * Told which button closed a date or time picker dialog: a date picker reports the picked Date,
 * a time picker the picked {hour, minute, second}.
 */
public interface DatePickListener {

	public void onPositiveButtonClicked(int requestCode, Date date);

	public void onNegativeButtonClicked(int requestCode, Date date);

	public void onPositiveButtonClicked(int requestCode, int[] time);

	public void onNegativeButtonClicked(int requestCode, int[] time);

	public void onCancelled();
}

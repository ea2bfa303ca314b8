package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that edits a date and reports it as a Date to a DatePickListener through the positive
 * and negative buttons; cancelling it reports onCancelled.
 */
public class DatePickerDialog2 extends BaseDialogFragment {
	private int requestCode;
	public DatePicker datePicker;
	DatePickListener listener = null;

	public DatePickerDialog2() {
	}

	public void setListener(DatePickListener l) {
		this.listener = l;
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager, DatePickerDialog2.class);
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder dialogBuilder) {
		Bundle args = getArguments();
		String title = args.getString("title");
		if (!TextUtils.isEmpty(title)) {
			dialogBuilder.setTitle(title);
		}
		String positiveButtonText = args.getString("positive_button");
		if (!TextUtils.isEmpty(positiveButtonText)) {
			dialogBuilder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					datePicker.clearFocus();
					DatePickListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode, getDate());
					}
					dismiss();
				}
			});
		}
		String negativeButtonText = args.getString("negative_button");
		if (!TextUtils.isEmpty(negativeButtonText)) {
			dialogBuilder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DatePickListener listener = getListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode, getDate());
					}
					dismiss();
				}
			});
		}
		// The holo theme gives the spinner form of the picker; otherwise the activity's theme
		// decides.
		Context context = getActivity();
		if (args.getBoolean("spinner_mode")) {
			context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		}
		datePicker = new DatePicker(context);
		if (args.getBoolean("spinner_mode")) {
			datePicker.setCalendarViewShown(false);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(args.getLong("date", System.currentTimeMillis()));
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// "YM" leaves only the year and month columns: the day column of the spinner is hidden.
		if (args.getBoolean("YM")) {
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			View day = dayId != 0 ? datePicker.findViewById(dayId) : null;
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
		dialogBuilder.setCustomView(datePicker);
		return dialogBuilder;
	}

	protected DatePickListener getListener() {
		return (DatePickListener) findListener(listener, DatePickListener.class);
	}

	public Date getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return calendar.getTime();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		DatePickListener listener = getListener();
		if (listener != null) {
			listener.onCancelled();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.requestCode = findRequestCode();
	}

	public static class Builder extends ButtonDialogBuilder<Builder> {
		private Date date = new Date();
		private boolean spinnerMode;
		private boolean yearMonthOnly;

		protected Builder(Context context, FragmentManager fragmentManager, Class<?> fragmentClass) {
			super(context, fragmentManager, fragmentClass);
		}

		@Override
		protected Bundle buildArguments() {
			Bundle args = buildButtonArguments();
			args.putLong("date", date.getTime());
			args.putBoolean("spinner_mode", spinnerMode);
			args.putBoolean("YM", yearMonthOnly);
			return args;
		}

		public Builder setDate(Date date) {
			this.date = date;
			return this;
		}

		public Builder setSpinnerMode(boolean spinnerMode) {
			this.spinnerMode = spinnerMode;
			return this;
		}

		public Builder setYearMonthOnly(boolean yearMonthOnly) {
			this.yearMonthOnly = yearMonthOnly;
			return this;
		}

		@Override
		protected Builder self() {
			return this;
		}
	}
}

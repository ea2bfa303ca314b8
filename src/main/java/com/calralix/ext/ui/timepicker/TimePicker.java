package com.calralix.ext.ui.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Time picker with a seconds column. Its first child is a LinearLayout whose first child is a
 * LinearLayout holding only the NumberPicker columns: hour, minute, second and AM/PM. The AM/PM
 * column shows only in 12-hour mode and the second column only while seconds are on. The hour is
 * kept as 0-23 in both modes.
 */
public class TimePicker extends FrameLayout {
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	private final NumberPicker secondPicker;
	private final NumberPicker amPmPicker;

	private boolean is24HourView = false;
	private int currentHour;

	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LinearLayout outer = new LinearLayout(context);
		outer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);

		hourPicker = addColumn(context, columns, 0, 23);
		minutePicker = addColumn(context, columns, 0, 59);
		minutePicker.setFormatter(TWO_DIGITS);
		secondPicker = addColumn(context, columns, 0, 59);
		secondPicker.setFormatter(TWO_DIGITS);
		amPmPicker = addColumn(context, columns, 0, 1);
		amPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());

		outer.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(outer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				currentHour = is24HourView ? newVal : (newVal % 12) + (amPmPicker.getValue() == 1 ? 12 : 0);
			}
		});
		amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				currentHour = (hourPicker.getValue() % 12) + (newVal == 1 ? 12 : 0);
			}
		});

		Calendar now = Calendar.getInstance();
		minutePicker.setValue(now.get(Calendar.MINUTE));
		secondPicker.setValue(now.get(Calendar.SECOND));
		currentHour = now.get(Calendar.HOUR_OF_DAY);
		updateHourColumns();
	}

	private static NumberPicker addColumn(Context context, LinearLayout parent, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return picker;
	}

	/**
	 * Shows currentHour in the hour column: 0-23 in 24-hour mode, else 1-12 with AM/PM.
	 */
	private void updateHourColumns() {
		if (is24HourView) {
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			hourPicker.setValue(currentHour);
			amPmPicker.setVisibility(GONE);
		} else {
			hourPicker.setMinValue(1);
			hourPicker.setMaxValue(12);
			int h = currentHour % 12;
			hourPicker.setValue(h == 0 ? 12 : h);
			amPmPicker.setValue(currentHour >= 12 ? 1 : 0);
			amPmPicker.setVisibility(VISIBLE);
		}
	}

	public void setCurrentHour(Integer currentHour) {
		this.currentHour = currentHour;
		updateHourColumns();
	}

	public Integer getCurrentHour() {
		return currentHour;
	}

	public void setCurrentMinute(Integer currentMinute) {
		minutePicker.setValue(currentMinute);
	}

	public Integer getCurrentMinute() {
		return minutePicker.getValue();
	}

	public void setCurrentSecond(Integer currentSecond) {
		secondPicker.setValue(currentSecond);
	}

	public Integer getCurrentSeconds() {
		return secondPicker.getValue();
	}

	public void setIs24HourView(Boolean is24HourView) {
		if (this.is24HourView == is24HourView) {
			return;
		}
		this.is24HourView = is24HourView;
		updateHourColumns();
	}

	/**
	 * Shows or hides the seconds column; a hidden column keeps its value.
	 */
	public void setIsSecondsView(boolean isSecondsView) {
		secondPicker.setVisibility(isSecondsView ? VISIBLE : GONE);
	}
}

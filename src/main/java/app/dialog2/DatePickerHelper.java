/*
 * Shows the platform date, year-month and time picker dialogs for one input cell and writes the
 * chosen value back into that cell as a compact digit string. A single shared instance from
 * getInstance holds the current Activity, the target field and the open dialog. showPicker routes
 * a cell to the date, time or year-month path. Each path seeds its dialog by parsing the cell's
 * current text and falls back to today or the current time. On confirm, a listener runs
 * prepareEdit, recordUndo, setEditing(false) and then setValue. Every opened dialog is also
 * published through EditWindow.weakDialog.
 */
package app.dialog2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.grid2.EditWindow;
import app.tabs.Cell;
import app.tabs.InputField;
import app.text.CharClass;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.util.VData;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DatePickerHelper {

	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static DatePickerHelper instance;
	private Activity mA = null;
	/**
	 * Each show method overwrites this field, so a listener always writes into the field that
	 * opened the most recent dialog.
	 */
	private InputField item = null;
	
	/**
	 * The dialog showDatePicker checks before opening another one; the date listeners hide it and
	 * set it to null after a confirm.
	 */
	DatePickerDialog dpd = null;
	DatePickerDialog dpdymd = null;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			try {
				// When the framework's internal year spinner id resolves, the year is taken from
				// the text shown in that spinner instead of the callback argument. If any lookup
				// or parse below throws, the values already assigned are kept and the rest stay as
				// the callback passed them.
				int y = Resources.getSystem().getIdentifier("year", "id", "android");
				if (y != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt("" + ((TextView) dp.findViewById(y).findViewById(el)).getText());
					year = x;
				}

				int m = Resources.getSystem().getIdentifier("month", "id", "android");
				if (m != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					// The spinner shows months 1 to 12, but Calendar months are zero-based, so
					// text "3" becomes index 2.
					int x = Integer.parseInt(((TextView) dp.findViewById(m).findViewById(el)).getText() + "") - 1;
					month = x;
				}

				int r = Resources.getSystem().getIdentifier("day", "id", "android");
				if (r != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt(((TextView) dp.findViewById(r).findViewById(el)).getText() + "");
					day = x;
				}
			} catch (Exception e) {
				D.err(e);
			}
			// A lenient Calendar rolls invalid combinations forward, so day 31 with month index 3
			// becomes May 1. Example: 2024, index 1, day 5 is written as "20240205".
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			item.prepareEdit();
			item.recordUndo();
			item.setEditing(false);
			item.setValue(formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
			// Setting dpd to null after hiding it is what lets the next showDatePicker call open a
			// new dialog.
			if (dpd != null)
				dpd.hide();
			dpd = null;
		}
	};

	/**
	 * Works the same way as the full-date listener, but reads only the year and month spinners and
	 * writes a year-month value. Example: 2024 with index 8 is stored as "202409".
	 */
	private DatePickerDialog.OnDateSetListener mDateYMonthSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			try {
				int y = Resources.getSystem().getIdentifier("year", "id", "android");
				if (y != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt("" + ((TextView) dp.findViewById(y).findViewById(el)).getText());
					year = x;
				}

				int m = Resources.getSystem().getIdentifier("month", "id", "android");
				if (m != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt(((TextView) dp.findViewById(m).findViewById(el)).getText() + "") - 1;
					month = x;
				}
			} catch (Exception e) {
				D.err(e);
			}
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			item.prepareEdit();
			item.recordUndo();
			item.setEditing(false);
			item.setValue(formatYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
			if (dpd != null)
				dpd.hide();
			dpd = null;
		}
	};


	private DatePickerHelper(Activity a) {
		mA = a;
	}

	/**
	 * Opens at the parsed year and month with day 1. If parsing throws, it opens at today's date.
	 * The cast assumes the cell is an InputField.
	 */
	public void showYearMonthPicker(Cell item) {
		this.item = (InputField) item;
		String curname = item.getData().getM_str();

		dpdymd = null;
		try {
			// Text whose length is neither 4 nor 6 and that does not start with "0" parses without
			// throwing and returns {0, 0}.
			int[] date = DatePickerHelper.parseYearMonth(curname);
			dpdymd = new DatePickerDialog(mA, mDateYMonthSetListener, date[0], date[1], 1);
		} catch (Exception e) {
			Calendar cal = Calendar.getInstance();
			dpdymd = new DatePickerDialog(mA, mDateYMonthSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		// Pointing dpd at the same dialog makes the listener's hide-and-clear step apply to it.
		dpd = dpdymd;

		dpd.show();
		// A weak reference lets EditWindow reach the open dialog without keeping it alive.
		EditWindow.weakDialog = new WeakReference<>(dpd);
		// only year and month are picked here
		hideDayField(dpdymd);

	}

	/**
	 * Looks up the framework's day spinner by id and removes it from the layout. It runs after
	 * show, once the dialog's views exist. If the lookup fails, the stack trace is printed and the
	 * day field stays visible.
	 */
	private void hideDayField(DatePickerDialog dpdymd) {
		try {
			int r = Resources.getSystem().getIdentifier("day", "id", "android");
			if (r != 0) {
				View l = dpdymd.findViewById(r);
				if (l != null)
					l.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDatePicker(Cell item) {
		// Returns early while a date dialog is still on screen, so repeated taps open only one
		// dialog.
		if (dpd != null) {
			if (dpd.isShowing()) {
				return;
			}
		}
		// Cells that are not InputField are ignored and no dialog opens.
		if (item instanceof InputField) {
			this.item = (InputField) item;
			String curname = item.getData().getM_str();
			try {
				if (curname != null && !curname.isEmpty()) {
					// The text must parse as an int, so longer digit strings beyond int range or
					// text with separators throw, and the catch opens at today. A value of 0 also
					// opens at today.
					Integer x = Integer.parseInt(curname);
					if (x == 0) {
						Calendar cal = Calendar.getInstance();
						dpd = new DatePickerDialog(mA, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					} else {
						// Returns year, zero-based month and day, read according to the cell's
						// mask pattern.
						int dob[] = DatePickerHelper.parseDateWithFormat(curname, item.getMaskPattern());
						dpd = new DatePickerDialog(mA, mDateSetListener, dob[0], dob[1], dob[2]);
					}
				} else {
					Calendar cal = Calendar.getInstance();
					dpd = new DatePickerDialog(mA, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				}
			} catch (Exception e) {
				D.err(e);
				Calendar cal = Calendar.getInstance();
				dpd = new DatePickerDialog(mA, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			dpd.show();
			EditWindow.weakDialog = new WeakReference<>(dpd);
		}
	}

	/**
	 * Date cells get the date dialog. Time cells count control markers in their mask text: more
	 * than four goes to MiDialogUtil.TimePicker, and four or fewer goes to the hour-minute dialog.
	 * Every other cell gets the year-month dialog.
	 */
	public void showPicker(Cell item) {
		if (item.isDateType()) {
			showDatePicker(item);
		} else if (item.isTimeType()) {
			int digit = 0;
			String curname = item.getMaskText(true);
			char[] charRay = curname.toCharArray();
			for (char nextChar : charRay) {
				if (CharClass.isControlMarker(nextChar)) {
					digit++;
				}
			}
			if (digit > 4)
				MiDialogUtil.TimePicker(item, false);
			else
				showTimePicker(item);
		} else {
			showYearMonthPicker(item);
		}
	}

	TimePickerDialog timedlg = null;
	/**
	 * Takes hour and minute from the visible spinner text when those ids resolve. No offset is
	 * needed because both are used as shown.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker tp, int hour, int minute) {

			try {
				int y = Resources.getSystem().getIdentifier("hour", "id", "android");
				if (y != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt("" + ((TextView) tp.findViewById(y).findViewById(el)).getText());
					hour = x;
				}

				int m = Resources.getSystem().getIdentifier("minute", "id", "android");
				if (m != 0) {
					int el = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
					int x = Integer.parseInt(((TextView) tp.findViewById(m).findViewById(el)).getText() + "");
					minute = x;
				}

			} catch (Exception e) {
				D.err(e);
			}

			item.prepareEdit();
			item.recordUndo();
			item.setEditing(false);
			// Example: 9 and 5 are stored as "0905".
			item.setValue(formatTime(hour, minute));
			timedlg = null;

		}
	};

	/**
	 * Each part is padded to at least two digits, and values of 100 or more print all their
	 * digits.
	 */
	public static VData formatTime(int hour, int minute) {
		StringBuilder sb = new StringBuilder();
		if (hour < 10)
			sb.append("0");
		sb.append(hour);
		if (minute < 10)
			sb.append("0");
		sb.append(minute);
		return new VData(sb.toString());

	}

	/**
	 * Cuts a digit string from the right in two-character chunks into the {year, month, day}
	 * slots. length is the number of parts to expect, and months stay as written, not zero-based.
	 * Example with length 3: "20240315" gives {2024, 3, 15}, and "0315" gives {0, 3, 15}. Any
	 * other length parses the whole string as the year. Non-digit text throws
	 * NumberFormatException.
	 */
	public static int[] splitDateParts(String val, int length) {

		int[] dob = new int[3];

		if (length == 3) {
			if (val.length() > 4) {
				dob[2] = Integer.parseInt(val.substring(val.length() - 2));
				val = val.substring(0, val.length() - 2);
				dob[1] = Integer.parseInt(val.substring(val.length() - 2));
				val = val.substring(0, val.length() - 2);
				dob[0] = Integer.parseInt(val);
			} else if (val.length() > 2) {
				dob[2] = Integer.parseInt(val.substring(val.length() - 2));
				val = val.substring(0, val.length() - 2);
				dob[1] = Integer.parseInt(val);
			} else
				dob[2] = Integer.parseInt(val);

		} else if (length == 2) {
			// With two parts, strings longer than four characters first drop their last two
			// digits, so "20240315" gives {2024, 3, 0}.
			dob[2] = 0;
			if (val.length() > 4) {
				val = val.substring(0, val.length() - 2);
				dob[1] = Integer.parseInt(val.substring(val.length() - 2));
				val = val.substring(0, val.length() - 2);
				dob[0] = Integer.parseInt(val);
			} else if (val.length() > 2) {
				dob[1] = Integer.parseInt(val.substring(val.length() - 2));
				val = val.substring(0, val.length() - 2);
				dob[0] = Integer.parseInt(val);
			} else
				dob[0] = Integer.parseInt(val);
		} else
			dob[0] = Integer.parseInt(val);

		return dob;
	}
	/**
	 * Only month and day are padded, so 2024, 3, 5 gives "20240305".
	 */
	public static VData formatDate(int year,int month,int day)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if (month<10)
			sb.append("0");
		sb.append(month);
		if (day<10)
			sb.append("0");
		sb.append(day);
		return new VData(sb.toString());

	}
	public static VData formatYearMonth(int year,int month)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if (month<10)
			sb.append("0");
		sb.append(month);
		return new VData(sb.toString());

	}

	/**
	 * Also pads a year below 10, so 7, 1, 2 gives "070102".
	 */
	public static VData formatDateZeroPadded(int year,int month,int day)
	{
		StringBuilder sb = new StringBuilder();
		if (year<10) sb.append("0");
		sb.append(year);
		if (month<10) sb.append("0");
		sb.append(month);
		if (day<10) sb.append("0");
		sb.append(day);
		return new VData(sb.toString());

	}

	/**
	 * Text starting with "0" yields the current year and zero-based month. Six characters are read
	 * as four-digit year plus month, so "202403" gives {2024, 2}. Four characters keep a two-digit
	 * year as is, so "2403" gives {24, 2}.
	 */
	public static int[] parseYearMonth(String curname) {
		int[] dob = new int[2];

		if (curname.startsWith("0")) {
			Calendar c = Calendar.getInstance();
			dob[0] = c.get(Calendar.YEAR);
			dob[1] = c.get(Calendar.MONTH);
		} else if (curname.length() == 6) {
			dob[0] = Integer.parseInt(curname.substring(0, 4));
			dob[1] = Integer.parseInt(curname.substring(4, 6)) - 1;
		} else if (curname.length() == 4) {
			dob[0] = Integer.parseInt(curname.substring(0, 2));
			dob[1] = Integer.parseInt(curname.substring(2, 4)) - 1;
		}
		return dob;

	}

	/**
	 * Returns {year, zero-based month, day}. With no mask, length 10 reads fixed positions around
	 * separators, as in "2024-03-15", and length 8 reads compact "20240315". A mask starting with
	 * "0" is read as digit groups, and any other mask as Y, M and D letters.
	 */
	public static int[] parseDateWithFormat(String curname, String c) {
		int[] dob = new int[3];
		if (c == null || c.isEmpty()) {
			if (curname.startsWith("0")) {
				Calendar cl = Calendar.getInstance();
				dob[0] = cl.get(Calendar.YEAR);
				dob[1] = cl.get(Calendar.MONTH);
				dob[2] = cl.get(Calendar.DAY_OF_MONTH);
			} else if (curname.length() == 10) {
				dob[0] = Integer.parseInt(curname.substring(0, 4));
				dob[1] = Integer.parseInt(curname.substring(5, 7)) - 1;
				dob[2] = Integer.parseInt(curname.substring(8, 10));
			} else if (curname.length() == 8) {
				dob[0] = Integer.parseInt(curname.substring(0, 4));
				dob[1] = Integer.parseInt(curname.substring(4, 6)) - 1;
				dob[2] = Integer.parseInt(curname.substring(6, 8));
			}
		} else if (c.startsWith("0")) {
			int ym = 0;

			while (c.length() > 0 || ym < 3) {
				// Any remaining run of four zeros takes the next four digits into the slot at
				// position ym, and slots fill in the order year, month, day.
				if (c.indexOf("0000") != -1) {
					dob[ym] = Integer.parseInt(curname.substring(0, 4));
					curname = curname.substring(4);
					c = c.substring(4);
					ym++;
					continue;
				} else if (c.startsWith("00")) {
					String n = new String();
					n = String.format("%02d", Integer.parseInt(curname.substring(0, 2)));
					
					
					int newYear = Integer.parseInt(n);;
					if (ym == 0)
					{
						newYear += 2000;
						dob[ym] = newYear;
					}
					else
						dob[ym] = newYear;
					
					if (ym==1)
						dob[ym]-=1;

					curname = curname.substring(2);
					c = c.substring(2);
					ym++;
					continue;
				}
				// A mask character that does not start a zero group is dropped without consuming
				// any digits.
				c = c.substring(1);
			}
		} else if (!c.isEmpty()) {
			int ym = 0;
			// Upper-casing makes the letters case-insensitive. Each letter run fills its own slot
			// whatever the order, so mask "DDMMYYYY" with "15032024" gives {2024, 2, 15}.
			c = c.toUpperCase();
			while (c.length() > 0 || ym < 3) {
				if (c.startsWith("Y")) {

					if (c.indexOf("YYYY") != -1) {
						dob[0] = Integer.parseInt(curname.substring(0, 4));
						curname = curname.substring(4);
						c = c.substring(4);
						ym++;
						continue;
					} else if (c.indexOf("YY") != -1) {
						String n = new String();
						// A two-letter year is placed in the 2000s, so "24" becomes 2024.
						n = String.format("20%02d", Integer.parseInt(curname.substring(0, 2)));

						dob[0] = Integer.parseInt(n);

						curname = curname.substring(2);
						c = c.substring(2);
						ym++;
						continue;
					}
				} else if (c.startsWith("M")) {
					if (c.indexOf("MM") != -1) {
						String n = new String();
						n = String.format("%02d", Integer.parseInt(curname.substring(0, 2)));
						int newMonth = (Integer.parseInt(n)-1);
						dob[1] = newMonth;
						curname = curname.substring(2);
						c = c.substring(2);
						ym++;
						continue;
					}
				} else if (c.startsWith("D")) {

					if (c.indexOf("DD") != -1) {
						String n = new String();
						n = String.format("%02d", Integer.parseInt(curname.substring(0, 2)));

						dob[2] = Integer.parseInt(n);
						curname = curname.substring(2);
						c = c.substring(2);
						ym++;
						continue;
					}
				}
				// separators and incomplete markers are skipped one character at a time
				c = c.substring(1);
			}
		}
		return dob;
	}

	/**
	 * New dialogs use the Activity from the latest call that passes one.
	 */
	public static DatePickerHelper getInstance(Activity a) {
		// The first call stores its Activity even when it is null, and later calls replace it only
		// with a non-null one.
		if (instance == null) {
			instance = new DatePickerHelper(a);
		} else if (a != null) {
			instance.mA = a;
		}
		return instance;
	}

	public void showTimePicker(Cell item) {
		// Returns early while a time dialog is still showing.
		if (timedlg != null) {
			if (timedlg.isShowing()) {
				return;
			}
		}
		if (item instanceof InputField) {
			this.item = (InputField) item;
			String curname = item.getData().getM_str();
			try {
				if (curname != null && !curname.isEmpty()) {

					String value = item.getData().getM_str();
					int minute = 0;
					int hour = 0;
					// The first four characters are read as HHMM, so "0930" opens at 9:30. A part
					// that fails to parse stays 0, so "09" opens at 9:00.
					try {
						hour = Integer.parseInt(value.substring(0, 2));
						minute = Integer.parseInt(value.substring(2, 4));
					} catch (Exception e) {
					}
					// The true flag opens the dialog in 24-hour mode, which matches the HHMM value
					// formatTime writes.
					timedlg = new TimePickerDialog(mA, mTimeSetListener, hour, minute, true);

				} else {
					Calendar c = Calendar.getInstance();
					c = Calendar.getInstance();
					timedlg = new TimePickerDialog(mA, mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
				}
			} catch (Exception e) {
				Calendar c = Calendar.getInstance();
				c = Calendar.getInstance();
				timedlg = new TimePickerDialog(mA, mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			}
			timedlg.show();
			EditWindow.weakDialog = new WeakReference<>(timedlg);
		}
	}

}

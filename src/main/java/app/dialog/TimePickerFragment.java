/*
 * Dialog fragment that shows an hour/minute/second picker and reports the chosen time to a
 * listener as an {hour, minute, second} array. The nested Builder stores the settings and turns
 * them into the fragment's argument Bundle. configure reads that Bundle back to set the title,
 * buttons and the picker's starting values. onConfigured then collects the picker's NumberPicker
 * columns and recolours their dividers by reflection. The listener is the directly set one, else
 * the target fragment, else the activity, and onActivityCreated restyles buttons and backgrounds
 * when the theme id is -1.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.ext.ui.timepicker.TimePicker;
import com.calralix.viewer.R;

import java.lang.reflect.Field;
import java.util.Vector;

public class TimePickerFragment extends BaseDialogFragment {
	/**
	 * Set in onActivityCreated from the target request code or the request_code argument, and
	 * passed back in both listener callbacks.
	 */
	private int requestCode;
	public TimePicker timePicker;
	/**
	 * When null, getListener falls back to the target fragment or the activity.
	 */
	DatePickListener listener = null;
	/**
	 * NumberPicker columns gathered in onConfigured, cleared and refilled on each call, and walked
	 * by clearPickerFocus.
	 */
	Vector pickers = new Vector();
	
	public TimePickerFragment() {
	}
	
	public void setListener(DatePickListener l) {
		this.listener = l;
	}

	@Override
	protected BaseDialogFragment.Builder configure(BaseDialogFragment.Builder dialogBuilder) {
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			dialogBuilder.setTitle(title);
		}
		String positiveButtonText = getPositiveButtonText();
		if (!TextUtils.isEmpty(positiveButtonText)) {
			dialogBuilder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing focus first lets a NumberPicker commit a value still being edited
					// before getTime reads the pickers.
					clearPickerFocus();
					DatePickListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode, getTime());
					}
					dismiss();
				}
			});
		}
		String negativeButtonText = getNegativeButtonText();
		if (!TextUtils.isEmpty(negativeButtonText)) {
			dialogBuilder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DatePickListener listener = getListener();
					if (listener != null) {
						// The negative button also reports the current time, but it does not clear
						// picker focus first.
						listener.onNegativeButtonClicked(requestCode, getTime());
					}
					dismiss();
				}
			});
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		inflater.inflate(R.layout.time_picker_dialog, null);
		// The layout's root must be the TimePicker itself or the cast throws; the view is kept in
		// timePicker for getTime, onConfigured and the styling.
		dialogBuilder.setCustomView(timePicker
				= (TimePicker) LayoutInflater.from(getActivity()).inflate(R.layout.time_picker_dialog, null));

		Bundle args = getArguments();
		// YM is written by Builder.setMonthAndDay; getDeclaredFields only covers fields declared
		// on the picker's own runtime class, not its superclasses.
		boolean isR = args.getBoolean("YM");
		if(isR){
			Field f[] = timePicker.getClass().getDeclaredFields();
			for (Field field : f) {
				if("mDayPicker".equals(field.getName()) || "mDaySpinner".equals(field.getName()) || "mCalendarView".equals(field.getName()) ){ 
					//如果是	mDayPicker  或  mDaySpinner 或  mCalendarView 
					field.setAccessible(true);
					View dayPicker = null;
					try {
						dayPicker = (View) field.get(timePicker);
						// A null field value throws here and is caught by the general handler
						// below, so the loop still goes on to the remaining fields.
						dayPicker.setVisibility(View.GONE);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Builder always writes all of these keys, so the true defaults for 24h and showSeconds
		// apply only when the arguments come from elsewhere.
		timePicker.setCurrentHour(args.getInt("hour"));
		timePicker.setCurrentMinute(args.getInt("minute"));
		timePicker.setCurrentSecond(args.getInt("seconds"));
		timePicker.setIs24HourView(args.getBoolean("24h", true));
		timePicker.setIsSecondsView(args.getBoolean("showSeconds", true));
		return dialogBuilder;
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager, TimePickerFragment.class);
	}

	/**
	 * Collects dialog settings; buildArguments turns them into the Bundle whose keys configure,
	 * getTitle and the button text getters read back.
	 */
	public static class Builder extends DialogBuilder {

		private String title;
		private String positiveButton;
		private String negativeButton;
		private int hour;
		private int minute;
		private int second;
		private boolean is24Hour;
		private boolean showYearMonth;
		private boolean showSeconds;
		/**
		 * While true and neither button text is set, buildArguments adds a close button as the
		 * positive button.
		 */
		private boolean defaultClose = true;

		protected Builder(Context context, FragmentManager fragmentManager, Class<?> fragmentClass) {
			super(context, fragmentManager, fragmentClass);
		}

		@Override
		protected Bundle buildArguments() {
			// E.g. with no button configured, the dialog gets one positive button labelled
			// R.string.dialog_close, which reports the time and dismisses.
			if (defaultClose && positiveButton == null && negativeButton == null) {
				positiveButton = context.getString(R.string.dialog_close);
			}
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("positive_button", positiveButton);
			args.putString("negative_button", negativeButton);
			args.putInt("hour", hour);
			args.putInt("minute", minute);
			args.putInt("seconds", second);
			args.putBoolean("24h", is24Hour);
			args.putBoolean("YM", showYearMonth);
			args.putBoolean("showSeconds", showSeconds);
			return args;
		}

		public Builder setHour(int hour) {
			this.hour = hour;
			return this;
		}

		public Builder setTime24(boolean is24Hour) {
			this.is24Hour = is24Hour;
			return this;
		}
		
		/**
		 * Controls the showSeconds argument, i.e. whether the picker shows a seconds column.
		 */
		public Builder setTimeSeconds(boolean is24Hour) {
			this.showSeconds = is24Hour;
			return this;
		}
		
		public Builder setSecond(int second) {
			this.second = second;
			return this;
		}

		public Builder setMinute(int minute) {
			this.minute = minute;
			return this;
		}
		
		/**
		 * Sets the YM argument, which makes configure hide the picker's day-related views.
		 */
		public Builder setMonthAndDay(boolean showYearMonth) {
			this.showYearMonth = showYearMonth;
			return this;
		}
		
		@Override
		protected Builder self() {
			return this;
		}

		public Builder setPositiveButton(int textId) {
			this.positiveButton = context.getString(textId);
			return this;
		}

		public Builder setNegativeButton(int textId) {
			this.negativeButton = context.getString(textId);
			return this;
		}
		
	}

	@Override
	public void onConfigured(BaseDialogFragment.Builder dialogBuilder) {
		// Assumes the picker's first child is a LinearLayout whose first child is a LinearLayout
		// holding only NumberPicker columns; any other view here throws ClassCastException.
		LinearLayout linearLayout1 = (LinearLayout) timePicker.getChildAt(0);
		LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(0);
		pickers.clear();
		
		// 替换颜色值
		for(int i=0; i<linearLayout2.getChildCount(); i++){
			NumberPicker picker = (NumberPicker) linearLayout2.getChildAt(i);
			pickers.addElement(picker); 

			// Finds the private mSelectionDivider field, replaces it with a solid ColorDrawable in
			// the builder's title separator colour, and stops the inner loop once it is found.
			Field[] pickerFields = NumberPicker.class.getDeclaredFields();
			// 反射 mSelectionDivider
			for (Field pf : pickerFields) {
				pf.setAccessible(true);
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					try {
						//配置drawable
						pf.set(picker, new ColorDrawable(dialogBuilder.titleSeparatorColor));  
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * A target fragment that does not implement DatePickListener yields null even if the activity
	 * implements it, because the activity is checked only when there is no target.
	 */
	protected DatePickListener getListener() {
		if (listener != null) {
			return listener;
		}
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof DatePickListener) {
				return (DatePickListener) targetFragment;
			}
		} else {
			if (getActivity() instanceof DatePickListener) {
				return (DatePickListener) getActivity();
			}
		}
		return null;
	}
	public void clearPickerFocus() {
		for(Object o : pickers){
			NumberPicker picker = (NumberPicker)o;
			picker.clearFocus();
		}
	}
	protected String getNegativeButtonText() {
		return getArguments().getString("negative_button");
	}

	protected String getPositiveButtonText() {
		return getArguments().getString("positive_button");
	}

	/**
	 * timePicker must already exist, so this is only valid after configure has run.
	 */
	public int[] getTime() {
		int h = timePicker.getCurrentHour();
		int m = timePicker.getCurrentMinute();
		int s = timePicker.getCurrentSeconds();
		return new int[]{h, m, s};
	}

	protected String getTitle() {
		return getArguments().getString("title");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A target fragment's request code wins; otherwise the request_code argument is used,
		// defaulting to 0.
		if(getTargetFragment() != null){
			this.requestCode = getTargetRequestCode();
		}else{
			Bundle args = getArguments();
			if (args != null) {
				this.requestCode = args.getInt("request_code", 0);
			}
		}
		try {
			// Any exception during the restyling is reported through D.err and skips the rest of
			// the styling.
			if (MyBuilderCoreView.themeId == -1) {
				Button b = getNegativeButton();
				if(b!=null){
					b.setBackgroundColor(Color.parseColor("#D3D3D3"));
					b.setTextColor(Color.BLACK);
					b.setPadding(0, 0, 10, 10);
				}
				
				b = getPositiveButton();
				if(b!=null){
					b.setBackgroundColor(Color.parseColor("#D3D3D3"));
					b.setTextColor(Color.BLACK);
					b.setPadding(0, 0, 10, 10);
				}
				
				// 需重写样式
				View l = (LinearLayout)b.getParent();
				if (l != null) {
					l.setBackgroundColor(Color.parseColor("#A5A4A5"));
					l.setPadding(5, 5, 4, 4);
				}
				
				l = getView().findViewById(R.id.dialog_horizontal_separator);
				if(l!=null)
					l.setBackgroundColor(Color.parseColor("#D7D7D7"));
				
				l = timePicker;
				if(l!=null){
					l.setBackgroundColor(Color.parseColor("#090A0A"));
					
					// The picker's parent must be a FrameLayout; it gets a grey padded frame
					// around the dark picker.
					l = ((FrameLayout)timePicker.getParent());
					// 需重写样式
					l.setPadding(2, 2, 2, 8);
					l.setBackgroundColor(Color.parseColor("#9A9A9A"));
					timePicker.setPadding(10, 10, 10, 10);
				}
			}
		} catch (Exception e) {D.err(e);}
	}
}

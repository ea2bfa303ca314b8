/*
 * Shows the app's modal dialogs (message boxes, a list chooser, and date, year-month and time
 * pickers), built on the Layout2, ListDialog, DatePickerDialog2 and TimePickerFragment fragments
 * or, in the no-theme case of CustomSDialog and CustomSDialogNo, on a platform AlertDialog. Most
 * entry points store the shown dialog as a weak reference in EditWindow.weakDialogFragment (or
 * weakDialog for a plain Dialog), so other code can reach the open dialog without keeping it
 * alive. Picker results are written into the source InputField and reported through
 * AppSession.setResultText as "OK|value" or "CANCEL|value", after which the field's MacroScript
 * resumes through runBlockWithState. The static picker fields keep one open picker per kind: each
 * picker method first dismisses the previous one, and the listeners null the field when they close
 * it.
 */
package com.calralix.core.jcore.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.ui.MiProgressDialog;
import com.calralix.viewer.R;

import app.tabs.Cell;
import app.tabs.InputField;
import app.tabs.StayButton;

import app.dialog.ButtonListener;
import app.dialog.DatePickListener;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogBuilder;
import app.dialog.ListDialog;
import app.dialog.ListSelectListener;
import app.dialog.Layout2;
import app.dialog.TimePickerFragment;

import app.query.MacroScript;
import app.view.ChoiceDialog;
import app.dialog2.DatePickerHelper;
import app.dialog2.MessageUtil;
import app.session.AppSession;
import app.text.CharClass;
import app.text2.StringUtil;
import app.grid2.EditWindow;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class MiDialogUtil {
	   /**
	    * Last message box built by MessageBoxTheme; each call whose attr shows a Layout2
	    * overwrites it.
	    */
	   static Layout2             messageDialog;
	   /**
	    * Shared by DataPicker and DataPickerYM, so opening either one dismisses whichever date
	    * picker is still open.
	    */
	   static DatePickerDialog2   datePickerDialog;
	   /**
	    * Used only by TimePicker, which dismisses and replaces it on every call.
	    */
	   static TimePickerFragment timePickerDialog ;
	

	
	/**
	 * Shows a two-button Layout2 message and hands the button callbacks to bListener unchanged; a
	 * null bListener leaves the dialog without a listener. When activity is null, the activity of
	 * CEditWnd.thisWnd is used, and a failure of that lookup is only printed, not rethrown.
	 */
	public static void CustomSDialog(FragmentActivity activity, String title, String content, String positive, String negative, ButtonListener bListener){
		try
		{
		if(activity==null)		
			activity = (FragmentActivity)CEditWnd.thisWnd.activity;
		}catch (Exception e) {
			e.printStackTrace();
		}

		Layout2 messageDialog    = (Layout2)Layout2.createBuilder(activity, activity.getSupportFragmentManager()).setMessage((CharSequence)content).setTitle(title).setPositiveButtonText(positive).setNegativeButtonText(negative).show();			
		
		if(bListener!=null){

			messageDialog.setListener(bListener);

		}

	}
	/**
	 * A button is added only when its listener is non-null; the text alone adds nothing, so
	 * positive "OK" with a null positiveListener gives no positive button. A null or empty title
	 * or content is skipped rather than set.
	 */
	public static void CustomSDialog(final FragmentActivity activity, String title, String content,boolean cancelable, String positive , final DialogInterface.OnClickListener positiveListener , String negative, final DialogInterface.OnClickListener negativeListener ) {

		// Any themeId other than -1 takes the Layout2 fragment path; -1 takes the platform
		// AlertDialog path in the else branch.
		if(MyBuilderCoreView.themeId != -1){
			Layout2.MessageDialogBuilder mdb = Layout2.createBuilder(activity, activity.getSupportFragmentManager());

			if(title!=null&&!title.isEmpty())
				mdb.setTitle(title);
			if(content!=null&&!content.isEmpty())
				mdb.setMessage((CharSequence)content);
			((DialogBuilder)(mdb)).setCancelable(cancelable);
			if(positiveListener!=null)
				mdb.setPositiveButtonText(positive);
			if(negativeListener!=null)
				mdb.setNegativeButtonText(negative);
			Layout2 dialog=(Layout2)mdb.show();
		
			// The weak reference lets EditWindow reach the open dialog without stopping it from
			// being collected once it is gone.
			WeakReference ref = new WeakReference<Layout2>(dialog);
			
			EditWindow.weakDialogFragment     = ref;
              
			// Layout2 reports buttons by messageId only, so each DialogInterface listener is
			// called with a null dialog argument, and anything it throws is logged through D.err
			// rather than propagated. The neutral callback does nothing because no neutral button
			// is set.
			dialog.setListener(new ButtonListener() {
				@Override
				public void onNeutralButtonClicked(int messageId)
				{
				}
				@Override
				public void onPositiveButtonClicked(int messageId)
				  {           
						try {       
							positiveListener.onClick(null, messageId); 
						}catch(Exception e) {
							D.err(e);
						}
				        
				  }
				@Override
				 public void onNegativeButtonClicked(int messageId)
				    {    
						try {       
							negativeListener.onClick(null, messageId); 
						}catch(Exception e) {
							D.err(e);
						}
				    }

			});
		}else{
			// On this path the listeners are attached directly, so they receive the real
			// DialogInterface instead of null.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			if(title!=null&&!title.isEmpty())
				alert.setTitle(title);
			if(content!=null&&!content.isEmpty())
				alert.setMessage(content);

			alert.setCancelable(cancelable);
			if(positiveListener!=null)
				alert.setPositiveButton(positive, positiveListener);
			if(negativeListener!=null)
				alert.setNegativeButton(negative, negativeListener);

			final Dialog dialog=alert.create();
			
			dialog.show();
			
			WeakReference ref = new WeakReference<Dialog>(dialog);
			
			// Stored in weakDialog rather than weakDialogFragment because this is a plain Dialog,
			// not a DialogFragment.
			EditWindow.weakDialog     = ref;
			

	   }
	}
	/**
	 * Same dialog as the CustomSDialog overload above with the same button rules, but the shown
	 * dialog is stored in neither EditWindow.weakDialogFragment nor EditWindow.weakDialog.
	 */
	public static void CustomSDialogNo(FragmentActivity activity, String title, String content,boolean cancelable, String positive , final DialogInterface.OnClickListener positiveListener , String negative, final DialogInterface.OnClickListener negativeListener ) {
		if(MyBuilderCoreView.themeId != -1){
			Layout2.MessageDialogBuilder mdb = Layout2.createBuilder(activity, activity.getSupportFragmentManager());

			if(title!=null&&!title.isEmpty())
				mdb.setTitle(title);
			if(content!=null&&!content.isEmpty())
				mdb.setMessage((CharSequence)content);
			((DialogBuilder)(mdb)).setCancelable(cancelable);

			if(positiveListener!=null)
				mdb.setPositiveButtonText(positive);

			if(negativeListener!=null)
				mdb.setNegativeButtonText(negative);


			Layout2 dialog=(Layout2)mdb.show();

			dialog.setListener(new ButtonListener() {
				@Override
				public void onNeutralButtonClicked(int messageId)
				{
				}
				@Override
				public void onPositiveButtonClicked(int messageId)
				{
					try {
						positiveListener.onClick(null, messageId);
					}catch(Exception e) {
						D.err(e);
					}

				}
				@Override
				public void onNegativeButtonClicked(int messageId)
				{
					try {
						negativeListener.onClick(null, messageId);
					}catch(Exception e) {
						D.err(e);
					}

				}

			});
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			if(title!=null&&!title.isEmpty())
				alert.setTitle(title);
			if(content!=null&&!content.isEmpty())
				alert.setMessage(content);

			alert.setCancelable(cancelable);


			if(positiveListener!=null)
				alert.setPositiveButton(positive, positiveListener);

			if(negativeListener!=null)
				alert.setNegativeButton(negative, negativeListener);


			android.app.AlertDialog dialog = alert.create();
			dialog.show();
		}
	}




	/**
	 * Opens a spinner date picker for an InputField, starting at the field's current date, and on
	 * either button reports the shown date and resumes the field's macro script. A cell that is
	 * not an InputField still closes any picker left open before returning.
	 */
	public static void DataPicker(Cell tab) {
        if(datePickerDialog!=null) {                                    // 사용한 사용자 입력기가 null이 아니면
        	datePickerDialog.dismiss();                                 // 달력 입력기 닫기
        	datePickerDialog=null;                                         // 달력입력기를 null로 만들기
        }
        if (!(tab instanceof InputField)) return;                                                           // InputField 아니면 돌아가기
        InputField sourceInputField    = (InputField)tab;                                               // InputField로 형변환
        String     m_date              = tab.getValue().getM_str();                           // 입력기에 m_data 가져오기
        
        Calendar calendar = Calendar.getInstance();                                                     // 오늘 날짜 캘린더로 가져오기
        
        // A null or empty value keeps today's date; a value Integer.parseInt rejects, such as one
        // with separators, is logged in the catch and the calendar gets the catch's fallback date.
        if(m_date!=null&&!m_date.isEmpty()) {
            try {
                // a value of 0 keeps today's date
                if(Integer.parseInt(m_date)!=0){
                    // partCount tells splitDateParts how many parts the value holds; its result is
                    // passed to Calendar.set as year, month, day, the one-based month made zero-based.
                    int[] dt = DatePickerHelper.splitDateParts(m_date, tab.getDatePartCount());
	                calendar.set(dt[0], dt[1]-1, dt[2]);
                }
            }catch(Exception e) { D.err(e); calendar.set(1, 2, 5);}
        }
        
        Date date = new Date(calendar.getTimeInMillis());               // 캘린더에서 밀리 세컨으로 시간 변경하여 date에 저장
		
		 // The picker is hosted by the cell's core-view activity and labels its buttons with the
		 // platform OK and Cancel strings.
		 datePickerDialog   = (DatePickerDialog2) DatePickerDialog2.createBuilder(tab.getCoreView().activity, ((FragmentActivity)tab.getCoreView().activity).getSupportFragmentManager()).setDate(date).setSpinnerMode(true).setPositiveButtonText(android.R.string.ok).setNegativeButtonText(android.R.string.cancel).show();
       
        // Cells whose getType() is 9 are cast to StayButton; when its stay flag is set, the picker
        // is made non-cancelable, so back press and outside touch do not close it.
        if(tab.getType()==9){
        	if(((StayButton)tab).stay)
        		 datePickerDialog.setCancelable(false);
        }
        
       
        final  InputField tempSourceInputField = sourceInputField;
        
        // Registered before the listener is set, so EditWindow can reach the picker while it is
        // open.
        EditWindow.weakDialogFragment = new WeakReference<DialogFragment>(datePickerDialog);
        
        // Only the Date-based callbacks act; the int[] variants and onCancelled do nothing for
        // this picker.
        datePickerDialog.setListener(new DatePickListener(){         

            @Override
            public void onNegativeButtonClicked(int messageId, Date date)
              {
                   // Cancel leaves the field unchanged but still reports the date the picker
                   // shows. For 5 March 2024, Calendar.MONTH gives 2, the +1 makes it 3, and
                   // formatDate(2024, 3, 5) is used.
                   Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Dismissing and nulling the shared field first lets the next DataPicker or
                    // DataPickerYM call find no open picker.
                    datePickerDialog.dismiss();
                    datePickerDialog=null;
                    
					AppSession.setResultText("CANCEL|"+DatePickerHelper.formatDate(year, month, day).getM_str());
					if(sourceInputField.getMacroScript()!=null)
						sourceInputField.getMacroScript().runBlockWithState(132,false);
				}

            @Override
            public void onPositiveButtonClicked(int messageId, Date date)
            {

                
                   Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    
                    // The field is put into edit state, its selection cleared and its modified
                    // flag reset before setValue stores the formatted date.
                    tempSourceInputField.prepareEdit();
                    tempSourceInputField.clearSelection();
                    
                    tempSourceInputField.setModified(false);
                    
                    tempSourceInputField.setValue(DatePickerHelper.formatDate(year, month, day));
                    
                    // The shared static field may already be null by the time this callback runs.
                    if(datePickerDialog!=null)
                    	datePickerDialog.dismiss();
                    
                    datePickerDialog = null;
                    
                    // The result text carries the same formatted date that was just stored in the
                    // field.
                    AppSession.setResultText("OK|"+DatePickerHelper.formatDate(year, month, day).getM_str());
                    
                    // The script resumes only after the field value and the result text are both
                    // set, so it can read either one.
                    if(tempSourceInputField.getMacroScript()!=null)
                    	tempSourceInputField.getMacroScript().runBlockWithState(132,false);
  
              }



			@Override
			public void onCancelled() {
			}



			@Override
			public void onPositiveButtonClicked(int messageId, int[] dates) {
			}



			@Override
			public void onNegativeButtonClicked(int messageId, int[] dates) {
			}
        });


    }
	/**
	 * Year-month variant of DataPicker: it opens the picker at the first day of the parsed month
	 * and stores and reports only year and month. It does not check for an empty value first; any
	 * parse failure is logged and the catch's fallback date is used.
	 */
	public static void DataPickerYM(Cell tab) {
		if(datePickerDialog!=null) {
			datePickerDialog.dismiss();
			datePickerDialog=null;
		}
		if (!(tab instanceof InputField)) return;

		InputField sourceInputField    = (InputField)tab;
		String     m_date              = tab.getValue().getM_str();
		Calendar calendar = Calendar.getInstance();

			try
			{

					int[] dateList = DatePickerHelper.parseYearMonth(m_date);
					// dateList[1] goes to Calendar.set unchanged as the zero-based month field,
					// and the day is fixed at 1.
					calendar.set(dateList[0], dateList[1], 1);

			}
			 catch (Exception e)
			{
			  D.err(e);
			  calendar.set(1, 2, 5);
		}
		Date date = new Date(calendar.getTimeInMillis());

		// setYearMonthOnly(true) limits the spinner to year and month; the rest matches
		// DataPicker's builder.
		datePickerDialog =
				(DatePickerDialog2) DatePickerDialog2.createBuilder(
						tab.getCoreView().activity,
						((FragmentActivity)tab.getCoreView().activity).getSupportFragmentManager()
				).setDate(date).setYearMonthOnly(true).setSpinnerMode(true)
						.setPositiveButtonText(android.R.string.ok)
						.setNegativeButtonText(android.R.string.cancel)
						.show();

		final  InputField tempSourceInputField = sourceInputField;

		EditWindow.weakDialogFragment = new WeakReference<>(datePickerDialog);

		//입력기 선택 처리  - 날짜 선택했는지 여부
		datePickerDialog.setListener(new DatePickListener(){
			@Override
			public void onNegativeButtonClicked(int messageId, int[] dates) { }

			// Cancel closes the picker and reports its year and month with a "CANCEL|" prefix,
			// leaving the field's value untouched.
			@Override
			public void onNegativeButtonClicked(int messageId, Date date)
			{
				datePickerDialog.dismiss();
				datePickerDialog=null;
				Date currentTime_1;
				currentTime_1 = date;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentTime_1);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH)+1;
				AppSession.setResultText("CANCEL|"+ DatePickerHelper.formatYearMonth(year, month).getM_str());
				if(sourceInputField.getMacroScript()!=null)
					sourceInputField.getMacroScript().runBlockWithState(132,false);
			}

		// The day is read but never used; only year and month reach formatYearMonth.
		@Override
		public void onPositiveButtonClicked(int messageId, Date date)
		{

			Date currentTime_1;

			currentTime_1 = date;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentTime_1);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			tempSourceInputField.prepareEdit();
			tempSourceInputField.clearSelection();

			tempSourceInputField.setModified(false);

			tempSourceInputField.setValue(DatePickerHelper.formatYearMonth(year, month));

			if(datePickerDialog!=null)
				datePickerDialog.dismiss();

			AppSession.setResultText("OK|"+ DatePickerHelper.formatYearMonth(year, month).getM_str());

			if(tempSourceInputField.getMacroScript()!=null)
				tempSourceInputField.getMacroScript().runBlockWithState(132,false);
			// Here the shared field is nulled only after the macro script has run, unlike
			// DataPicker's OK path, which nulls it before reporting.
			datePickerDialog = null;

		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onPositiveButtonClicked(int messageId, int[] dates) {
		}
	});
	}
	
	
	  
	/**
	 * Shows the items with selectedIndex preselected; picking one stores its index in
	 * ctrl.selected and then calls applyPage(0, null) on the control. There is no cancel callback,
	 * so closing without a pick leaves ctrl.selected unchanged.
	 */
	public static void ListDialog(ChoiceDialog ctrl, String[] item, String title, int selectedIndex){
		    ListDialog.ListDialogBuilder ldb = ListDialog.createBuilder(ctrl.host.getCoreView().activity,	((FragmentActivity)ctrl.host.getCoreView().activity).getSupportFragmentManager());	    
		    ldb.setTitle(title);
		    ldb.setItems(item);
		    ldb.setSelectedItem(selectedIndex);
		    ListDialog ld = ldb.show();
		    final ChoiceDialog ctrlTemp = ctrl;
		    
		    // Stored so EditWindow can reach the open list dialog.
		    WeakReference weakRef = new WeakReference<ListDialog>(ld);
			
			EditWindow.weakDialogFragment     = weakRef;
			
		    
		    ld.setListener(new ListSelectListener() {
				@Override
				public void onItemSelected(String selectedText, int selectedIndex) {
					 ctrlTemp.selected=selectedIndex;
					 ctrlTemp.applyPage(0, null);
				}
			});
	}
	/**
	 * Shows a message whose buttons depend on attr and reports the button pressed through
	 * AppSession.setResultText ("OK", "YES", "" for No, "CANCEL" for the neutral button), then
	 * resumes ms when it is non-null. Any progress dialog open on the macro's edit window is
	 * dismissed first. The return value is 0 in every case.
	 */
	public static int  MessageBoxTheme(String title, String info, int style, int attr, MacroScript ms, boolean nonCancelable){
		if(ms != null){
			MiProgressDialog lastDialog = ms.editWindow.progressDialog;
			if(lastDialog != null){
				lastDialog.dismiss();
				ms.editWindow.progressDialog = null;
			}
		}
		// The host activity comes from the macro's edit window, or from CEditWnd.thisWnd when
		// there is no macro.
		Activity activity = (ms==null ? CEditWnd.thisWnd : ms.editWindow).activity;
		Layout2.MessageDialogBuilder mdb = Layout2.createBuilder(activity, ((FragmentActivity)activity).getSupportFragmentManager());
		mdb.setTitle(title);
		mdb.setMessage((CharSequence)info);
		// nonCancelable can only switch cancelling off; false leaves the builder's default.
		if(nonCancelable)
			((DialogBuilder)(mdb)).setCancelable(false);
		
		// Cases 5121, 5124, 5125 and 40345 show the Layout2 and store it in messageDialog. Cases
		// 5123, 5122 and 5126 show a notice at levels 2, 3 and 4, and any other attr shows info as
		// an error. None of those last cases shows mdb, sets a result or resumes the macro.
		switch(attr){
			case 5121:{
				// Single confirm button; pressing it sets the result to "OK".
				messageDialog = (Layout2) mdb.setPositiveButtonText(R.string.idDialogBtnConfirm).show();
		    	
				WeakReference ref = new WeakReference<Layout2>(messageDialog);
				
				EditWindow.weakDialogFragment     = ref;
				 
				final MacroScript msTemp = ms; 
				messageDialog.setListener(new ButtonListener() {
					@Override
					public void onNeutralButtonClicked(int messageId) { 
					}

					@Override
					public void onNegativeButtonClicked(int messageId)
					  {
						   
					  }

					@Override
					public void onPositiveButtonClicked(int messageId)
					  { 
						AppSession.setResultText("OK");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					  }
				});	
			}
			break;

			case 5124:{
				// Yes sets "YES" and No sets an empty result, and both resume the macro.
				messageDialog = (Layout2) mdb.setPositiveButtonText(R.string.idDialogBtnYes).setNegativeButtonText(R.string.idDialogBtnNo).show();
				
		    	WeakReference ref = new WeakReference<Layout2>(messageDialog);
				
				EditWindow.weakDialogFragment     = ref;
				
				final MacroScript msTemp = ms;			
				messageDialog.setListener(new ButtonListener() {
					@Override
					public void onNeutralButtonClicked(int messageId) { 
					}

					@Override
					public void onNegativeButtonClicked(int messageId)
					  {    
						AppSession.setResultText("");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					  }

					@Override
					 public void onPositiveButtonClicked(int messageId)
					  {           
						AppSession.setResultText("YES");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					  } 
				});
						
			}
			
			break;
			case 5125:{
				// Same as 5124 plus a neutral button labelled with idDialogBtnCancle, which sets
				// "CANCEL".
				messageDialog = (Layout2) mdb.setPositiveButtonText(R.string.idDialogBtnYes).setNegativeButtonText(R.string.idDialogBtnNo).setNeutralButtonText(R.string.idDialogBtnCancle).show();
				
		    	WeakReference ref = new WeakReference<Layout2>(messageDialog);
				
				EditWindow.weakDialogFragment     = ref;
				 
				final MacroScript msTemp = ms;
				messageDialog.setListener(new ButtonListener() {
					@Override
					public void onNeutralButtonClicked(int messageId)
					{ 
						AppSession.setResultText("CANCEL");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					}

					@Override
					public void onNegativeButtonClicked(int messageId)
					    {    
							AppSession.setResultText("");
							if(msTemp!=null)
								msTemp.runBlockWithState(132,false); 
					    }

					@Override
					 public void onPositiveButtonClicked(int messageId)
					  {           
						AppSession.setResultText("YES");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					  } 
				});
			}
				break;
			case 5123:{
				MessageUtil.showNotice(info, 2);     
			}
				break;
			case 5122:{
				MessageUtil.showNotice(info, 3);
			}
				break;
			case 5126:{
				MessageUtil.showNotice(info, 4);
			}
				break;


			case 40345:{
				// Results match 5124, but the button labels come from the custom Yes and No
				// strings.
				messageDialog = (Layout2) mdb.setPositiveButtonText(R.string.idDialogBtnYesCustom).setNegativeButtonText(R.string.idDialogBtnNoCustom).show();
		    	WeakReference ref = new WeakReference<Layout2>(messageDialog);
				
				EditWindow.weakDialogFragment     = ref;
				final MacroScript msTemp = ms;
				 
				messageDialog.setListener(new ButtonListener() {
					@Override
					public void onNeutralButtonClicked(int messageId) { 
					}

					@Override
					public void onNegativeButtonClicked(int messageId)
					  {
						AppSession.setResultText("");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false); 
					  }

					@Override
					 public void onPositiveButtonClicked(int messageId)
					  { 
						AppSession.setResultText("YES");
						if(msTemp!=null)
							msTemp.runBlockWithState(132,false);  
					  }
		
				});		
			}
			break;
			default:{     
				MessageUtil.showError(info);  
			}
		}
		
		// Always 0, whichever attr branch ran.
		return 0;
	}
	/**
	 * Yes/No dialog whose Yes button finishes the host activity and then moves its task to the
	 * back; No has no action in the listener.
	 */
	public static void SimpleDialog(final  FragmentActivity activity, String title, String content) {
		
		final Activity hostActivity = activity;
		Layout2 dialog = (Layout2) Layout2.createBuilder(activity, activity.getSupportFragmentManager()).setMessage((CharSequence)content).setTitle(title).setPositiveButtonText(R.string.idDialogBtnYes).setNegativeButtonText(R.string.idDialogBtnNo).show();   
		
		WeakReference ref = new WeakReference<Layout2>(dialog);
		
		EditWindow.weakDialogFragment     = ref;
		 
		dialog.setListener(new ButtonListener() {
			@Override
			public void onNeutralButtonClicked(int messageId) { 

			}

			@Override
			public void onNegativeButtonClicked(int messageId)
			  {

			  }

			@Override
			 public void onPositiveButtonClicked(int messageId)
			  {
  				hostActivity.finish();
				hostActivity.moveTaskToBack(true);
			  }

		});	     	
	}
	
	
	
	/**
	 * The activity of CEditWnd.thisWnd, when non-null, replaces the argument; if that lookup
	 * throws, the exception is printed and the argument is used. The single confirm button has an
	 * empty handler, so nothing is reported.
	 */
	public static void SimpleDialogConfirm(FragmentActivity activity, String title, String content) {
		try
		{
			Activity thisWnd = CEditWnd.thisWnd.activity;
			if(thisWnd!=null) activity = (FragmentActivity)thisWnd;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		Layout2 dialog = (Layout2) Layout2.createBuilder(activity, activity.getSupportFragmentManager()).setMessage((CharSequence)content).setTitle(title).setPositiveButtonText(R.string.idDialogBtnConfirm).show();   
		
		WeakReference ref = new WeakReference<Layout2>(dialog);
		
		EditWindow.weakDialogFragment     = ref;
		 
		dialog.setListener(new ButtonListener() {
			@Override
			public void onNeutralButtonClicked(int messageId) { 

			}

			@Override
			public void onNegativeButtonClicked(int messageId)
			  {

			  }

			@Override
			public void onPositiveButtonClicked(int messageId)
			  { 
			  }

		});
           
	}

	/**
	 * Opens a 24-hour time picker for an InputField, seeded from the digits of its value, and with
	 * swap exchanges which button carries the OK label and applies the time. The number of
	 * control-marker characters in the mask decides how many digits are read and whether seconds
	 * are shown.
	 */
	public static void TimePicker(Cell item, boolean swap) {

		if(timePickerDialog !=null) {                                    // 사용한 사용자 입력기가 null이 아니면
			timePickerDialog.dismiss();                                 // 달력 입력기 닫기
			timePickerDialog = null;                                         // 달력입력기를 null로 만들기
		}
		if (!(item instanceof InputField)) return;
		InputField     sourceInputField    = (InputField)item;

		String m_date              = item.getValue().getM_str();
		String     maskStr              = item.getMaskText(true);

		char[] cha = maskStr.toCharArray();
		char ch;
		int count=0;
		for(int j=0; j<cha.length; j++){
			ch = cha[j];
			if(CharClass.isControlMarker(ch)){
				count++;
			}
		}


		// Example: value "20240305123045" with a mask of 4 markers gives rightSubstring "123045",
		// then substring(0, 4) "1230", split into count/2 = 2 parts.
		if(m_date.length()>6){
			m_date=  StringUtil.rightSubstring(m_date, 6);
		}
		if(m_date.length()>count){
			m_date=  m_date.substring(0, count);
		}
		Calendar calendar = Calendar.getInstance();
		// If splitDateParts throws, time stays all zeros and the picker opens at 00:00:00.
		int[]    time  = new int[3];

		try {
			time= DatePickerHelper.splitDateParts(m_date,count/2);
		} catch (Exception e) {

			D.err(e);
		}
		
		int cancel_text=android.R.string.cancel;
		int ok_text=android.R.string.ok;
		
		// With swap, the negative button shows the OK label and the positive button shows Cancel;
		// the callbacks below follow the same swap.
		if(swap){
			ok_text=android.R.string.cancel;
			cancel_text=android.R.string.ok;
		}
			// Seconds appear only when count/2 is more than 2, so a mask needs at least 6 markers.
			TimePickerFragment.Builder builder = TimePickerFragment.createBuilder(
					item.getCoreView().activity,
					((FragmentActivity)item.getCoreView().activity).getSupportFragmentManager()
			).setHour(time[0]).setMinute(time[1]).setSecond(time[2]).setTime24(true).setTimeSeconds(!(count/2 <= 2)).setNegativeButton(cancel_text).setPositiveButton(ok_text);


			timePickerDialog = (TimePickerFragment) builder.show();

		InputField tempSourceInputField = sourceInputField;
		
		EditWindow.weakDialogFragment = new WeakReference<>(timePickerDialog);
		// The Date callbacks are not used to apply a value; the negative one only closes the
		// picker, and the int[] callbacks carry the picked values.
		timePickerDialog.setListener(new DatePickListener() {
			@Override
			public void onNegativeButtonClicked(int messageId, Date date)
			{
				timePickerDialog.dismiss();
				timePickerDialog = null;
			}

			@Override
			public void onPositiveButtonClicked(int messageId, Date date)
			{

			}

			// With swap, this is the OK-labelled button, so it applies the time; without swap it
			// only closes, reporting nothing and not resuming the macro.
			@Override
			public void onNegativeButtonClicked(int messageId, int[] dates) {
				if(swap)
					applyTime(messageId, dates);
					if(timePickerDialog !=null) timePickerDialog.dismiss();
					timePickerDialog = null;


			}

			@Override
			public void onPositiveButtonClicked(int messageId, int[] dates) {
			// Without swap, this is OK: it applies the time and returns after closing. With swap
			// it is the Cancel-labelled button: it closes, reports "CANCEL|" with the picked value
			// and resumes the macro.
			if(!swap)
				applyTime(messageId, dates);
				timePickerDialog.dismiss();
				timePickerDialog=null;
				if(!swap) return;
				AppSession.setResultText("CANCEL|"+ DatePickerHelper.formatDateZeroPadded(dates[0], dates[1], dates[2]).getM_str());
				if(tempSourceInputField.getMacroScript()!=null)
					tempSourceInputField.getMacroScript().runBlockWithState(132,false);
			}

			@Override
			public void onCancelled() {
					
			}

			// Stores the zero-padded value in the field, reports it with "OK|" and resumes the
			// field's macro script.
			public void applyTime(int messageId, int[] dates) {

				tempSourceInputField.prepareEdit();
				tempSourceInputField.clearSelection();
				tempSourceInputField.setModified(false);
				tempSourceInputField.setValue(DatePickerHelper.formatDateZeroPadded(dates[0], dates[1], dates[2]));
				AppSession.setResultText("OK|"+ DatePickerHelper.formatDateZeroPadded(dates[0], dates[1], dates[2]).getM_str());

				if(tempSourceInputField.getMacroScript()!=null)
					tempSourceInputField.getMacroScript().runBlockWithState(132,false);
				

			}

		});
	}
    /**
     * Keeps only ASCII digits, so "12:30-45" becomes "123045" and a string without digits becomes
     * empty.
     */
    public static String removeCharExceptNumber(String param) {   // 입력 데이터에서 글자 모두 삭제하고 숫자
        return param.replaceAll("[^0-9]", "");
    }
    
}

/*
 * Manages one floating Android edit widget placed over a grid cell (InputField) so the user can
 * type into it. The constructor records the field in static state, picks the host layout and the
 * widget kind, and saves the field colour. SetEditText then sets input type, filters, font,
 * colours, gravity and listeners, and adds the widget at the cell's screen position. OnUpdateView
 * moves it after scrolling. RemoveEditText and OnRemoveKeyboard copy changed text back into the
 * field, restore the saved colour, remove the widget and hide the keyboard. The static
 * InputFilters limit which characters may be typed.
 */
package com.calralix.core.jcore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.D;
import com.calralix.core.util.VData;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.viewer.R;

import app.tabs.InputField;
import app.tabs.WrappedTextElement;

import app.view.EditTextView;
import app.view.FontHolder;


import app.query.ColorTable;
import app.query.MacroScript;

import app.geom.Point2;
import app.layout.RectBox;
import drawing.Region;

import app.text2.StringUtil;
import app.text2.TextHelper;

import app.dialog2.MessageUtil;

import app.grid.GridView;

import app.grid2.PageSource;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextLayer implements PageSource
{
	/**
	 * Layout that hosts the widget. It is chosen by the constructor and is static, so the most
	 * recently constructed layer decides it for every instance.
	 */
	private static ViewGroup parentLayout;
	
	/**
	 * Field value as it stood when SetEditText began configuring the widget.
	 */
	static String lastText = "";
	/**
	 * Static copy of the pixel text size last applied by SetEditText.
	 */
	public static int lastTextSize;
	/**
	 * Form row index captured by the constructor. The Next editor action writes it back to the
	 * form's currentRow before moving on.
	 */
	static int keepFocusMode;
	/**
	 * Field colour saved by the constructor. SetEditText paints the field 0xFFFFFFFF while
	 * editing, and both RemoveEditText overloads put this value back.
	 */
	public static long sessionKey;
	public EditTextView editWidget;
	boolean hasFocusListener = false;
	/**
	 * Set to true by SetEditText for numeric or formatted fields. This class never sets it back to
	 * false, and it makes removal compare old and new values as numbers.
	 */
	boolean numericMode = false;
	/**
	 * True when the field's script has block 84. afterTextChanged then queues SetValueTask, which
	 * fires event 84.
	 */
	boolean hasSubmitAction = false;
	/**
	 * Field being edited. It is static, so every layer instance reads and writes the same field.
	 */
	static InputField currentEdit;
	public int textColor;
	public int textSize;

	/**
	 * Returns the shared static field, which belongs to the most recently constructed layer rather
	 * than necessarily to this one.
	 */
	public InputField getEdit() {
		return currentEdit;
	}
	
	/**
	 * Non-forced removal, so a field that holds a lock keeps its widget.
	 */
	public void OnRemoveKeyboard()
	{
		OnRemoveKeyboard(false);
	}
	
	/**
	 * Ends editing of the given field, but only for field types 2 and 9. When the widget is
	 * visible, it first warns about out-of-range numbers, then writes the widget text into the
	 * field if it differs, ignoring case. It then registers the edit cell, restores the saved
	 * colour, removes the widget, hides the keyboard and clears edit.editLayer so the field no
	 * longer points at this layer.
	 */
	public void RemoveEditText(InputField edit)
	{
		if ((parentLayout == null) || (editWidget == null))
		{ 
			return;
		}
		else if ((edit.getType() != 2) && (edit.getType() != 9))
		{ 
			return;
		}
		if(editWidget.isShown())
		{
			ShowNumberRangeMessage();
			edit.locked = true;
			// The comparison ignores case, so changing only the letter case, "abc" to "ABC",
			// leaves the field value unchanged.
			if(! edit.value.getM_str().equalsIgnoreCase(editWidget.getText().toString()))
			{
				edit.getEditWnd().isSettingMobileData = true;
				try
				{
					// In numeric mode, text with an equal parsed value is not written back: "5"
					// and "5.0" both parse to 5.0, so nothing is written. If either side fails to
					// parse, the catch below writes the text unconditionally.
					if(!numericMode || Double.parseDouble(edit.value.getM_str()) != Double.parseDouble(editWidget.getText().toString()))
						edit.setValue(new VData(editWidget.getText().toString()),4);	
				}
				catch(Exception e)
				{
					edit.setValue(new VData(editWidget.getText().toString()),4);	
				}
				edit.getEditWnd().isSettingMobileData = false;
				edit.getEditWnd().Invalidate();
			}
			edit.locked = false;
			edit.getForm().updateView(false);
			edit.getForm().addEditCell(edit);
			if (edit.getForm().isDesignMode())
				edit.getEditWnd().SetMode(4);
		}
		// Undoes the 0xFFFFFFFF colour set by SetEditText.
		edit.setColor(sessionKey);
		removeEditView();		
		if (edit.getForm().isDesignMode() && (edit.getForm().cellPainter != null))
		{
			edit.getForm().closeResources();
		}
		
		// Errors from hiding the keyboard or resetting focus are swallowed so that editLayer is
		// still cleared afterwards.
		try
		{
			hideSoftKeyboard(edit.getForm().getOwner().activity);
			AccessibilityUtils.ResetFocus(edit);
		}
		catch(Exception ee)
		{
			
		}
		edit.editLayer = null;
		edit.getEditWnd().Invalidate();
	}

	/**
	 * Detaches the platform view wrapped by editWidget. parentLayout must already be set by the
	 * constructor.
	 */
	private void removeEditView() {
		
		parentLayout.removeView(editWidget.getEditText()); 
	}
	/**
	 * Does nothing when no field is being edited. Otherwise it removes the widget unless the field
	 * holds a lock; force removes it anyway. It then closes the field's editor and detaches the
	 * field from this layer.
	 */
	public void OnRemoveKeyboard(boolean force)
	{
		if(currentEdit == null)
			return;
		if(!currentEdit.hasLock() || force)
		{
			RemoveEditText(force);
		}
		if(currentEdit != null)
			currentEdit.closeEditor();
		currentEdit.editLayer = null;
		
	}
	
	/**
	 * Variant of RemoveEditText(InputField) that works on the shared currentEdit. It also returns
	 * early when the widget is no longer in parentLayout. Unlike the other overload, it does not
	 * refresh the form, register the edit cell or clear editLayer. It hides the keyboard only when
	 * the field is unlocked or force is set.
	 */
	public void RemoveEditText(boolean force) {
		
		if(editWidget == null )
		{ 
			return;
		}
		else if(currentEdit == null)
		{
			return;
		}
		else if(parentLayout.findViewById(1579032) == null)
		{
			return;
		}
		if(editWidget.isShown())
		{
			ShowNumberRangeMessage();
			currentEdit.getEditWnd().isSettingMobileData = true;//just to prevent on_changelistener triggering
			currentEdit.locked = true;
			if(! currentEdit.value.getM_str().equalsIgnoreCase(editWidget.getText().toString()))
			{
				try
				{
					if(!numericMode || Double.parseDouble(currentEdit.value.getM_str()) != Double.parseDouble(editWidget.getText().toString()))
					currentEdit.setValue(new VData(editWidget.getText().toString()),4);	
				}
				catch(Exception e)
				{
					// Non-numeric text reaches this point. It is compared with the formatted
					// display value, so text that already matches what the field shows is not
					// written back.
					if(!currentEdit.getDisplayValue().equals(editWidget.getText().toString()))
						currentEdit.setValue(new VData(editWidget.getText().toString()),4);	
				}
			}
			currentEdit.getEditWnd().isSettingMobileData = false;
			currentEdit.locked = false;
		}
		currentEdit.setColor(sessionKey);
		removeEditView();
		currentEdit.getEditWnd().Invalidate();
		
		if (currentEdit.getForm().isDesignMode() && (currentEdit.getForm().cellPainter != null))
		{
			currentEdit.getForm().closeResources();
		}
		
		try
		{
			if(!currentEdit.hasLock() || force)
			{
				hideSoftKeyboard(currentEdit.getForm().getOwner().activity);
				AccessibilityUtils.ResetFocus(currentEdit);
			}
		}
		catch(Exception ee)
		{
			
		}
	}

	/**
	 * For numeric fields, parses the widget text as an int and checks it against the min and max
	 * strings; an empty string means that bound is absent. Example: min "1", max "10", text "12"
	 * gives 10 < 12, so the invalid-range message is shown with 1 and 10. Empty text returns
	 * quietly. Text such as "1.5" fails Integer.parseInt and is only logged.
	 */
	public void ShowNumberRangeMessage() {
		if(currentEdit == null || !currentEdit.isNumeric())return;
		String min = currentEdit.getMinValue().getM_str();
		String max = currentEdit.getMaxValue().getM_str();
		Context cntx = currentEdit.getEditWnd().getJContext().getContext();
		try
		{
			if(editWidget.getText().toString().isEmpty())
				return;
			int val = Integer.parseInt(editWidget.getText().toString());
			if(!min.isEmpty() && !max.isEmpty())
			{
				int minval = Integer.parseInt(min);
				int maxval = Integer.parseInt(max);
				if((val < minval) || (maxval < val))
				{
					TextHelper.showMessage( currentEdit.getEditWnd(), String.format(cntx.getString(R.string.msgWarnInvalidRange), minval,maxval) , 0x1401, "Message");
				}
			}
			else if(!min.isEmpty() && max.isEmpty())
			{
				int minval = Integer.parseInt(min);
				if(val < minval)
				{
					TextHelper.showMessage( currentEdit.getEditWnd(), String.format(cntx.getString(R.string.msgWarnInvalidMin), minval ) , 0x1401, "Message");
				}
			}
			else if(min.isEmpty() && !max.isEmpty())
			{
				int maxval = Integer.parseInt(max);
				if(maxval < val)
				{
					TextHelper.showMessage( currentEdit.getEditWnd(), String.format(cntx.getString(R.string.msgWarnInvalidMax), maxval ) , 0x1401, "Message");
				}
			}
			
		}
		catch(Exception e)
		{
			D.err(e);
		}
	}
	
	/**
	 * Returns true when the value is acceptable or cannot be checked: non-numeric field,
	 * unparsable text, or no bounds. Returns false after showing a message. A bound string that
	 * does not parse, including an empty one, counts as absent.
	 */
	public boolean ShowToastMsg() {
		if(!currentEdit.isNumeric())return true;
		int val = 0;
		try
		{
			val = Integer.parseInt(editWidget.getText().toString());
		}
		catch(Exception e)
		{
			D.err(e);
			return true;
		}
		int minval = 0;boolean hasminvalue = true;
		try
		{
			minval = Integer.parseInt(currentEdit.getMinValue().getM_str());
		}
		catch (Exception e) {hasminvalue = false;}
		
		int maxval = 0;
		String msg = "";boolean hasmaxvalue = true;
		try
		{
			maxval = Integer.parseInt(currentEdit.getMaxValue().getM_str());
		}
		catch(Exception e) {hasmaxvalue = false;}
			
			// With both bounds present, isInRange accepts either order. Example: min 5, max 1,
			// value 3 is accepted.
			if(hasmaxvalue && hasminvalue)
			{
				if(isInRange(minval,maxval,val) == false) {
					msg ="max min";
				}
				else
					return true;
			}
			else if(hasminvalue)
			{
				if(val < minval) {
					msg ="min";
				}
				else
					return true;
			}
			else if(hasmaxvalue)
			{
				if(val > maxval) {
					msg ="max";
				}
				else
					return true;
			}
			else
				return true;
			// The message passed is only the short word chosen above, not a formatted range.
			MessageUtil.showInfo(msg);
		return false;
	}
	/**
	 * Inclusive range test that tolerates swapped bounds. Example: min 10, max 3 accepts 3 to 10.
	 * When min equals max, say both are 4, only 4 passes.
	 */
	private boolean isInRange(int min, int max, int val) {
	    if(max > min)
	        return val >= min && val <= max;
	    return val >= max && val <= min;
	}
	
	/**
	 * True only for 1 to 20 characters that are all '0'. "000" is true, while "0.0", "" and a
	 * string of 21 zeros are false. SetEditText uses it to show blank-when-zero fields as empty.
	 */
	public static boolean IsBWZText(String txt)
	{
		if ((txt.length() > 20) || (txt.length() == 0)) return false;
		for (int i = 0; i < txt.length(); i++)
		{
			if ("0".indexOf(txt.charAt(i)) == -1) return false;
		}
		return true;
	}

	/**
	 * Uses the window token of the activity's focused view. When no view has focus, nothing is
	 * hidden.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Shows the field's current value in the overlay when it differs from the widget's text. In
	 * numeric mode grouping commas are removed, as SetEditText does.
	 */
	public void RefreshText()
	{
		if ((currentEdit == null) || (editWidget == null))
			return;
		String text = currentEdit.value.getM_str();
		if (numericMode)
			text = text.replaceAll(",", "");
		// setTextR is called only when the normalised value differs from what the widget already
		// holds.
		if (!text.equals(editWidget.getText().toString()))
			editWidget.setTextR(text);
	}

	/**
	 * Calls toggleSoftInputFromWindow, which toggles rather than only shows: calling it while the
	 * keyboard is already visible hides it.
	 */
	public void ShowSoftKeyboard()
	{
		((InputMethodManager)currentEdit.getEditWnd().activity.getSystemService("input_method")).toggleSoftInputFromWindow(currentEdit.getEditWnd().getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		
	}
	
	
	/**
	 * True when no field is being edited; otherwise the field's validate(cancel) decides. A false
	 * result keeps the editor open on Done.
	 */
	public boolean CanRemove(boolean cancel)
	{		
		return currentEdit == null || currentEdit.validate(cancel);		
	}
	
	public GridView GetCtlForm()
	{
		return currentEdit.getForm();
	}

	@Override
	public int GetPage()
	{
		return currentEdit.getForm().pageIndex;
	}

	/**
	 * True only when the given field is the current one and the widget is on screen. As a side
	 * effect, it toggles the soft keyboard in that case.
	 */
	public boolean IsEqualsEdit(InputField edit) {
		if(currentEdit == null) return false;
		if(editWidget == null) return false;
		boolean flag = currentEdit.equals(edit) ? editWidget.isShown() : false;
		if(flag) 
			ShowSoftKeyboard();
		return flag;
	}

	/**
	 * Repositions the widget after a scroll. It repeats SetEditText's inset, scroll and offset
	 * steps, but uses a fixed 1 px inset instead of border-based padding. It skips locked fields
	 * and logs any error.
	 */
	public void OnUpdateView()
	{	 try
		{  
			if(currentEdit.hasLock())
				return;
		  
			RectBox rec = currentEdit.getBounds();
			// Shrinks the cell bounds by its insets on all four sides before converting them to
			// display pixels.
			rec.moveLeft(currentEdit.getInsets().getLeft());rec.growRight(-currentEdit.getInsets().getRight());
			rec.moveTop(currentEdit.getInsets().getTop());rec.growBottom(-currentEdit.getInsets().getBottom());
			Rect recook = MyBuilderCoreView.toDisplay(rec).getRect();
		
			// dty carries the horizontal offset, taken from scrollX, and dtx the vertical offset,
			// taken from scrollY.
			int dty = (int) currentEdit.getEditWnd().scrollX ;
			int dtx = (int) currentEdit.getEditWnd().scrollY ;
			
			 // In design mode the painter's or chart's scroll offsets are applied: the horizontal
			 // one is added and the vertical one subtracted.
			 if(currentEdit.getForm().isDesignMode())
			{
				if(currentEdit.getForm().cellPainter != null)
				{
					dty += currentEdit.getForm().cellPainter.getScrollOffsetX();
					dtx = dtx - currentEdit.getForm().cellPainter.getScrollOffsetY();
				}
				else if(currentEdit.getForm().isLocked2())
				{
					dty += currentEdit.getForm().chartView.getScrollOffset();
					dtx = dtx - currentEdit.getForm().chartView.computeScrollY();
				}	 
			}

			// When the parent panel is of kind 1 and not on the top layout, the vertical offset is
			// dropped entirely.
			if( currentEdit.getForm().getParentControl()!= null && currentEdit.getForm().getParentControl().fileSource.kind==1 && !currentEdit.getForm().getParentControl().fileSource.useTopLayout )
				   dtx = 0;

			currentEdit.getEditWnd().editActive = true;
			Point2 offsett = currentEdit.getForm().getOffsetSize(); //for scrolled views
			
			// For a form inside a parent control with a peer view, the parent's left and top are
			// subtracted, so coordinates become relative to that view.
			if (currentEdit.getForm().getParentControl() != null && currentEdit.getForm().getParentControl().peerView != null )
			{
				//a cell inside a nested view is positioned relative to that view's region
				offsett.moveX(-MyBuilderCoreView.toDisplay(currentEdit.getForm().getParentControl().getBounds().getLeft()));
				offsett.moveY(-MyBuilderCoreView.toDisplay(currentEdit.getForm().getParentControl().getBounds().getTop()));
			}
			
			// Example: recook left 100, top 40, size 80x30, zero form offset, dty 5, dtx 10 gives
			// a 78x28 widget at (106, 51).
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(recook.width() - 2 ,recook.height()-2 ,offsett.posX + recook.left + 1 + dty , offsett.posY + recook.top + 1 + dtx);
			parentLayout.updateViewLayout(editWidget.getEditText(),param);
		}
		catch(Exception e)
		{
			D.err(e);
		}
	}
	
	
    /**
     * A disabled field returns at once, leaving the shared state untouched and this instance's
     * editWidget null. Otherwise the field becomes the shared currentEdit, any other edit window
     * is dismissed, the host layout and widget kind are chosen, and the field colour is saved for
     * later restoration.
     */
    public EditTextLayer(InputField edit)
    {
    	super();
    	
    	if (edit.isDisabled()) return;
       	currentEdit = edit;
    	EditWndKeyboard.dismissEditWnd(false,!edit.hasLock());
    	
        // Both peer-view branches pick the form's container; a form without a parent peer view
        // uses the owner's edit layout.
        if(edit.getForm().getParentControl() != null && edit.getForm().getParentControl().peerView != null && edit.getForm().getParentControl().peerView.isPanelShown())
        	parentLayout = edit.getForm().getContainer();
        else if(edit.getForm().getParentControl() != null && edit.getForm().getParentControl().peerView != null)
        	parentLayout = edit.getForm().getContainer();
        else
        	parentLayout = edit.getForm().getOwner().GetEditWndLayout();
        keepFocusMode = edit.getForm().getCurrentRowIndex();//just to track the row while editing OnSubmit
        // Type 24 fields are cast to WrappedTextElement: a non-empty separator selects
        // SuggestAutoCompleteView, otherwise SuggestAutoCompleteView2. Every other type gets a
        // LayerEditText.
        editWidget = edit.getType()!= 24? new LayerEditText(edit.getEditWnd().getJContext().getContext(),this) : !((WrappedTextElement)currentEdit).separator.isEmpty() ?  new SuggestAutoCompleteView(edit.getEditWnd().getJContext().getContext(),this) : new SuggestAutoCompleteView2(edit.getEditWnd().getJContext().getContext(),this);
		// This fixed id is what RemoveEditText(boolean) and SetEditText search parentLayout for.
		editWidget.setId(1579032);
		// Captured before SetEditText overwrites the field colour.
		sessionKey = edit.getColor();
		hasFocusListener = false;
		// adding fontface to edittext
		editWidget.setTypeface(FontHolder.typeface);
		MacroScript eScript = currentEdit.getScript();
		if (eScript != null) {
			if(eScript.hasBlock(84) ) hasSubmitAction = true;
		}
    }

	/**
	 * Picks the highlight colour for an edited cell. A highlight of 0 means default: the cell
	 * background for focus-transparent cells, the key focus colour for key cells when
	 * keep-key-colour is 0, otherwise the cell focus colour. A default of 0 falls back to the
	 * background. A highlight of -1 also means background. In half-tone mode the result is blended
	 * with the row background unless that background is 0xffffff or equal to the result.
	 */
	public static long GetFocusColor(InputField edit) {
		long color = edit.getHighlightColor();
		
		if (color == 0) {
			color = edit.isFocusTransparent() ? ColorTable.resolveColor(edit.colors.background) : 
					edit.isKeyCell()&& CProfile.GetKeepKeyColor()==0 ? CProfile.GetKeyFocusColor() : CProfile.GetCellFocusColor();
			if(color == 0)
				color=ColorTable.resolveColor(edit.colors.background);
		}
		else if (color == -1L) {
			color = ColorTable.resolveColor(edit.colors.background);
		}
		
		long colr = ColorTable.resolveColor(color);
		
		if(CProfile.IsHalfTone())
		{
			
			// Alternate rows use the alternate colour when one is defined, otherwise the normal
			// background.
			long textBgClr = ColorTable.resolveColor(edit.isAlternateRow() ? (edit.colors.hasAlternate()? edit.colors.alternate : edit.colors.background) : edit.colors.background);
			colr = (textBgClr == 0xffffffL || textBgClr == colr) ? colr : ColorTable.blendColors(colr, textBgClr);
		}
		 	    
		return colr;
		
	}
	
	/**
	 * The background work is empty; the task only runs onPostExecute on the UI thread, firing
	 * event 84 after the current text-change callback has returned.
	 */
	class SetValueTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			currentEdit.fireEvent(84);
		}
	}

	/**
	 * Configures and shows the widget for the shared currentEdit; the edit argument is used only
	 * for parent-control positioning and the final invalidate. Any existing widget view is removed
	 * first. Fields of types other than 2, 9 and 24, or fields that are not editable, return after
	 * that removal and edit-cell registration, so no widget is shown. The order is: input type and
	 * filters, text, font and colours, background, gravity, listeners, then position, add, focus
	 * and selection.
	 */
	public void SetEditText(InputField edit) {
		if(currentEdit == null || editWidget == null)
			return;
		editWidget.setId(1579032);
		currentEdit.getForm().startEdit();
		if (currentEdit != null)
		{
			removeEditView();
			// The Region's width bits serve as style flags here: bit 8 turns on strike-through and
			// bit 1 bold. Its offset becomes the text size.
			Region cellDef = new Region(currentEdit.font.buffer);

			currentEdit.getForm().addEditCell(currentEdit);
			
			int ct = currentEdit.getType();
			if((ct != 2) && (ct != 9) && (ct != 24)) return;
			if(!currentEdit.isEditable()) return;
			
			editWidget.setPrompt(currentEdit.getPromptText());
			
			lastText =  currentEdit.getValue().getM_str();
			String tt = lastText;
			// without IME composing, the visible-password variation disables predictive input
			int imeOptions = currentEdit.suggestEnabled? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			if (currentEdit.getType() == 24)  {
			 // Type 24 replaces the flags: a fixed set ORed with the widget's current input type
			 // when a separator exists, otherwise the current type plus the text class.
			 imeOptions = !((WrappedTextElement)currentEdit).separator.isEmpty() ? 0x60001| editWidget.getInputType() : editWidget.getInputType() | InputType.TYPE_CLASS_TEXT;	
			}
			
			String fmt = currentEdit.getFormat() ;
			// Any numeric kind, a format pattern, or "[DIGIT]" in the format (case-insensitive)
			// selects the numeric keypad branch.
			if (currentEdit.isIntegerOnly() || currentEdit.isNumeric() || currentEdit.isDecimalMode() || !StringUtil.isEmptyString(currentEdit.getFormatPattern()) ||  fmt.toUpperCase().indexOf("[DIGIT]") != -1)
			{
				
				numericMode = true;
				// Integer-only fields get a signed number keypad. The others get decimal input,
				// and keypadType 1 drops the signed flag.
				imeOptions = (!currentEdit.isIntegerOnly()) ? (currentEdit.keypadType == 1? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				
				editWidget.setInputType(imeOptions);
				
				// Grouping commas are removed, so "1,234" appears as "1234" on a number keypad.
				tt = tt.replaceAll(",", "");
				
				// Integer-only fields get integerFilter, and numeric fields with a positive
				// maxLength get a DecimalLengthFilter. Non-numeric fields get a plain length limit
				// instead. A format pattern with positive decimals adds another
				// DecimalLengthFilter.
				Vector<InputFilter> filters = new Vector<InputFilter>();
				
				if(currentEdit.isIntegerOnly()) {
					filters.add(integerFilter);
				}
				else 
					if(currentEdit.isNumeric()) {
					int len = currentEdit.maxLength;
					if(len>0)
					filters.add(new DecimalLengthFilter(len));
				}
				
				if(!currentEdit.isNumeric() && currentEdit.maxLength > 0)
				{
					filters.add(new InputFilter.LengthFilter(currentEdit.maxLength));						//limiting the text length
				}
				
				if(currentEdit.isIntegerOnly() || currentEdit.isNumeric()|| currentEdit.isDecimalMode())
				{
					if(! StringUtil.isEmptyString(currentEdit.getFormatPattern()))
					{
						int count = currentEdit.getDecimals();							//Getting count of numbers after decimal
						if(count>0)
						filters.add(new DecimalLengthFilter(count));
					}
				}
				
				InputFilter[] filtersss = new InputFilter[filters.size()];
				filters.toArray(filtersss);
				// setFilters runs only when at least one filter was built; otherwise the widget
				// keeps whatever filters it already had.
				if(filters.size() > 0)
				editWidget.setFilters(filtersss);
			}
			else 
			{
			    // Text branch: case, strike-through and language flags are folded into the input
			    // type before the text class is added.
			    if(currentEdit.isUpperCase())
					imeOptions |= 0x00001000;  // Forces all uppercase characters     		
				if((cellDef.width & 8) != 0)
					editWidget.setPaintFlags(editWidget.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);  // setting strike-through text
				
				if(currentEdit.languageId == 9)
				{
					imeOptions |= 0x20;
					
				}
				
				editWidget.setInputType(imeOptions | InputType.TYPE_CLASS_TEXT );
				
				Vector<InputFilter> filterssv = new Vector<InputFilter>();
				
				if(currentEdit.maxLength > 0)
				{
					filterssv.add(new InputFilter.LengthFilter(currentEdit.maxLength));						//limiting the text length
				}			
				
				if(currentEdit.isNameInput())
				{
					filterssv.add(nameFilter);
				}
				
				// Upper-case fields get lowerCaseFilter, which drops any insertion containing a-z.
				// Lower-case fields get upperCaseFilter, the reverse. Example: typing "a" into an
				// upper-case field is discarded.
				if(currentEdit.isUpperCase())
				{
					filterssv.add(lowerCaseFilter);
				}
				
				if(currentEdit.isLowerCase())
				{
					filterssv.add(upperCaseFilter);
				}
				
				if(currentEdit.isAlphanumeric())
				{
					filterssv.add(alphanumFilter);
				}
				
				InputFilter[] filters = new InputFilter[filterssv.size()];
				filterssv.toArray(filters);
				if(filterssv.size() > 0)
				editWidget.setFilters(filters);
				
				// private ime option
				if(currentEdit.isNameInput())
					editWidget.setPrivateImeOptions("defaultInputmode=default;");
				else
					editWidget.setPrivateImeOptions("defaultInputmode=english;");
								 
			}
			
			// The password variation flags are ORed onto whatever input type was set above.
			if(currentEdit.isPassword()) 	//Making the cell protected like password text
			{
				editWidget.setTransformationMethod(new PasswordTransformationMethod());
				editWidget.setInputType(editWidget.getInputType() | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			// private ime option by input language
			if(currentEdit.languageId!= -1){
				if(currentEdit.languageId== 1){
					editWidget.setPrivateImeOptions("defaultInputmode=korea;");
				}else if((currentEdit.languageId== 2) || (currentEdit.languageId == 9)){
					editWidget.setPrivateImeOptions("defaultInputmode=english;");
				}
			}
			// A lone newline is shown as empty. For blank-when-zero fields, an all-zero value such
			// as "000" is shown as empty too.
			if (tt.equals("\n")) {
				tt = "";
			}
			else if(currentEdit.isBlankWhenZero())
			{
				if(IsBWZText(tt))
					tt = "" ;
			}
            editWidget.setTextR("" + tt);
            if((cellDef.width & 1) != 0)
			editWidget.setTypeface(FontHolder.typeface, Typeface.BOLD);
            
            // The text size is the Region offset converted to display pixels, copied into the
            // static lastTextSize.
            textColor = ColorUtil.cachedHexToColor(Long.valueOf(currentEdit.getTextColor()));
            textSize = MyBuilderCoreView.toDisplay(cellDef.getOffset()); 
            editWidget.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            lastTextSize = textSize;
            currentEdit.getEditWnd().RealizePalette();
            editWidget.setTextColor(textColor);
			
			PaintDrawable roundBorder;
			// Non-transparent cells get a filled rounded background in the focus colour. The
			// radius is the larger of half the grid height and the scaled 6 device pixels plus
			// three times the outline width. Example: 20 versus 15 gives 20.
			if(!currentEdit.colors.isTransparent())
			{
				float dfdHeight = MyBuilderCoreView.toDisplay(currentEdit.getForm().gridSize) / 2;			//setting half of the height of the edittext
				float scaledRadius = MyBuilderCoreView.toDisplay(app.common.GridView.toDevicePixels(6)+ (currentEdit.outline.width*3));
				float radius = dfdHeight > scaledRadius ? dfdHeight : scaledRadius;					//using the larger of the two radii
				roundBorder = new PaintDrawable(ColorUtil.cachedHexToColor(Long.valueOf(GetFocusColor(currentEdit))));
				roundBorder.setCornerRadius(radius);
				roundBorder.getPaint().setStyle(Paint.Style.FILL);
				editWidget.setBackgroundDrawable(roundBorder);
			}else
			{
				editWidget.setBackgroundColor(Color.TRANSPARENT);
				editWidget.setBackgroundDrawable(null);
			}
			
            // The field is painted opaque white while the widget covers it; sessionKey restores
            // the saved colour on removal.
            currentEdit.setColor(0xFFFFFFFFL); 
			int intWidth = MyBuilderCoreView.toDisplay(currentEdit.borderWidth);		//getting border width of the cell
			// A positive border that scales to 0 pixels is forced to 1, so the inset is never
			// lost. paddingMyb is then ceil(width × displayScale). Example: 1 × 1.5 gives 2.
			intWidth =  intWidth==0 && currentEdit.borderWidth>0 ? 1 : intWidth;
			int paddingMyb = (int) Math.ceil(intWidth * MyBuilderCoreView.displayScale);
				
			// Horizontal flags are checked in the order 0x1 left, 0x40 centre, 0x02 right;
			// vertical flags in the order 0x4 top, 0x80 centre, 0x8 bottom. Example: flags 0x42
			// gives horizontal centre only, because 0x40 is checked before 0x02.
			int eggJust = 0;    
			int justReg = currentEdit.flags;
			if ((justReg & 0x1) > 0)
			{
				eggJust |= Gravity.LEFT;
			}
			else
			{ 
				if ((justReg & 0x40) > 0)
				{
					eggJust |= Gravity.CENTER_HORIZONTAL;
				}
				else if ((justReg & 0x02) > 0)
				{
					eggJust |= Gravity.RIGHT;
				}	
			}
			if ((justReg & 0x4) != 0)
			{
				eggJust |= Gravity.TOP;
			}
			else if ((justReg & 0x80) != 0)
			{
				eggJust |= Gravity.CENTER_VERTICAL;
			}
			else if ((justReg & 0x8) != 0) 
			{ 
				eggJust |= Gravity.BOTTOM;
			}

            editWidget.setGravity(eggJust);
            editWidget.setImeOptions(EditorInfo.IME_ACTION_DONE);
            
            // The listeners keep the field and widget as they were at setup. Where they read
            // currentEdit, they get the shared field as it stands when the callback runs.
            final InputField focusEdit = currentEdit;
            final EditTextView editView = editWidget;
                        
            // Losing focus hides the keyboard after 50 ms unless the field is locked. Gaining
            // focus requests focus again and shows the keyboard after 300 ms.
            editWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {   //focus on change
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				if(editView != null && focusEdit!=null)
    				{
    					if(!hasFocus )
    					{
    						if(currentEdit.hasLock())
    							return;
    						editView.postDelayed(new Runnable() {
        							@Override
        							public void run() {
        								InputMethodManager imm =(InputMethodManager)focusEdit.getEditWnd().activity.getSystemService("input_method");
             							imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        							}
        						 }, 50);
    							
                       }
                       else
                       {
                    	   editView.requestFocus();
                           editView.postDelayed(new Runnable() {
                   				@Override
                   				public void run() {
                   					InputMethodManager imm =(InputMethodManager)focusEdit.getEditWnd().activity.getSystemService("input_method");
                   					imm.showSoftInput(editView.getEditText(), 0);
                   				}
                   	     		}, 300);
                     }
    				}
    			}
    		});   
           
            // Enter (action 0 with key code 66), Done, Search and Go commit deferred input; type
            // 24 fields without a separator write their text first. If validation fails, the event
            // is consumed and the editor stays open. Next restores the saved row and sends char 13
            // only if validation passes, but closes the editor either way. All other actions are
            // consumed without effect.
            editWidget.setOnEditorActionListener( new TextView.OnEditorActionListener() {
                // Fired on keyboard editor actions
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                   
					if (editView != null && focusEdit != null) 
					{
						focusEdit.markModified(); 
						if (((actionId == 0) && (event != null) && (event.getKeyCode() == 66)) ||
								(actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO))
						{
							if (focusEdit.getType() == 24) {
								if(((WrappedTextElement)focusEdit).separator.isEmpty())
								{
									focusEdit.setValue(new VData(editView.getText().toString()),4);
								}							
							}
							focusEdit.commitDeferred(true);
							if (!CanRemove(false))return true;
						}
						else if (actionId == EditorInfo.IME_ACTION_NEXT)		//Next action moves on as if Enter was pressed
						{
							focusEdit.getForm().currentRow = keepFocusMode;
							if (CanRemove(false)) {
								focusEdit.getEditWnd().OnChar(13, 0, 0);
							}
						}
						else
						{
							return true;
						}
						focusEdit.closeEditor();
					}
                    return true;
                }
            });
        
            // Type 24 fields forward changes to the widget's own handlers. Other fields push every
            // change into the field, with isSettingMobileData raised during setText, notify the
            // cell painter, and queue SetValueTask when a submit action exists. Errors are logged.
            editWidget.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					if(currentEdit.getType() == 24)
					{
						editWidget.onTextChanged(s, start, before, count);
					}
					
				}
				
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				
				
				public void afterTextChanged(Editable s) {
					if(currentEdit.getType() == 24)
					{
						editWidget.afterTextChanged(s);
					}
					else
					{
						try
						{
							currentEdit.markModified();
							String textView = editWidget.getText().toString();
							currentEdit.getEditWnd().isSettingMobileData = true;
							if(currentEdit.getForm().cellPainter!=null)
							{
								currentEdit.getForm().cellPainter.setPendingTouch(currentEdit, sessionKey);
							}
							currentEdit.setText(textView);
							if(hasSubmitAction)
								new SetValueTask().execute();
							currentEdit.getEditWnd().isSettingMobileData = false;
						}
						catch(Exception e)
						{
							D.err(e);
						}
						
					}
				}
			});
            // Non-type-24 widgets call detach on the delete key. The listener returns false, so
            // the delete is still handled normally.
            if(currentEdit.getType() != 24)
        	   editWidget.setOnKeyListenerR(new View.OnKeyListener() {
    			
    			public boolean onKey(View v, int keyCode, KeyEvent event) {
    				
    				if (keyCode == KeyEvent.KEYCODE_DEL) {
    					editWidget.detach();
    				}
    				return false;
    			}
    		});
			
            RectBox rec = currentEdit.getBounds();			//Getting the rectangle of current cell
            rec.moveLeft(currentEdit.getInsets().getLeft());
			rec.growRight(-currentEdit.getInsets().getRight());
			rec.moveTop(currentEdit.getInsets().getTop());
			rec.growBottom(-currentEdit.getInsets().getBottom());
			
            // The returned padding is discarded; the values are read again below.
            currentEdit.getPadding();
            
			// Horizontal padding is the cell's X padding minus the border-derived amount; vertical
			// padding is the cell's Y padding. Example: border 1, scale 1.5, padding X 6 gives
			// ceil(1.5) = 2, so left and right padding are 4.
			int padding= (int) Math.ceil(MyBuilderCoreView.toDisplay(currentEdit.borderWidth) * MyBuilderCoreView.displayScale);
			int paddingRight = (int) Math.ceil(MyBuilderCoreView.toDisplay(currentEdit.borderWidth) * MyBuilderCoreView.displayScale);
			int pdLeft =MyBuilderCoreView.toDisplay(currentEdit.getPadding().posX) - padding;
			int pdRight =MyBuilderCoreView.toDisplay(currentEdit.getPadding().posX) - paddingRight;
			editWidget.setPadding(pdLeft, MyBuilderCoreView.toDisplay(currentEdit.getPadding().posY), pdRight, MyBuilderCoreView.toDisplay(currentEdit.getPadding().posY));

			Rect recook = MyBuilderCoreView.toDisplay(rec).getRect(); //getting exact coordinates
		
			int dty = (int) currentEdit.getEditWnd().scrollX;
			int dtx = (int) currentEdit.getEditWnd().scrollY ;
			
			if(currentEdit.getForm().isDesignMode())
			{
				if(currentEdit.getForm().cellPainter != null)
				{
					dty += currentEdit.getForm().cellPainter.getScrollOffsetX();
					dtx = dtx - currentEdit.getForm().cellPainter.getScrollOffsetY();
				}
				else if(currentEdit.getForm().isLocked2())
				{
					dty += currentEdit.getForm().chartView.getScrollOffset();
					dtx = dtx - currentEdit.getForm().chartView.computeScrollY();
				}	 
			}

			if( currentEdit.getForm().getParentControl()!= null && currentEdit.getForm().getParentControl().fileSource.kind==1 && !currentEdit.getForm().getParentControl().fileSource.useTopLayout )
				   dtx = 0;

			AbsoluteLayout.LayoutParams param;
			currentEdit.getEditWnd().editActive = true;
			Point2 offsett = currentEdit.getForm().getOffsetSize(); //for scrolled views
			
			if (edit.getForm().getParentControl() != null && edit.getForm().getParentControl().peerView != null )
			{
				//a cell inside a nested view is positioned relative to that view's region
				offsett.moveX(-MyBuilderCoreView.toDisplay(edit.getForm().getParentControl().getBounds().getLeft()));
				offsett.moveY(-MyBuilderCoreView.toDisplay(edit.getForm().getParentControl().getBounds().getTop()));
			}
			// Example: paddingMyb 2, recook left 100, top 40, size 80x30, zero offsets gives a
			// 76x26 widget at (102, 43).
			param = new AbsoluteLayout.LayoutParams(recook.width() - (paddingMyb * 2) ,recook.height()-(paddingMyb * 2) ,offsett.posX + recook.left + paddingMyb + dty , offsett.posY + recook.top + dtx + paddingMyb + 1);
			
			// Any view already carrying the widget id is removed first, so the layout holds one
			// overlay with that id. A failure is logged, and addView still runs.
			try
			{
				final View selfView  = parentLayout.findViewById(1579032);
				if( selfView !=null ) 
				{
					parentLayout.removeView(selfView);
				}
			}
			catch(Exception e)
			{
				D.err(e);
			}
			parentLayout.addView(editWidget.getEditText(),
					param);
			editWidget.requestFocus();
           	// A caret position of 0 selects all text; otherwise the caret goes to the end when
           	// focusActive is set, else to the start.
           	if(currentEdit.caretPos == 0)
           		editWidget.selectAll();
           	else if(currentEdit.focusActive)
           		editWidget.setSelection(editWidget.length());
           	else
           		editWidget.setSelection(0);
           
            edit.getForm().invalidateOwner();
		}
	}
   
   /**
    * Accepts an inserted chunk only when every character is in the pattern's set; otherwise the
    * whole chunk is dropped. A deletion has an empty source, which fails the "+" match, but
    * returning "" for an empty source still lets the deletion through. The pattern is compiled on
    * each call.
    */
   public static InputFilter nameFilter = new InputFilter() {
	   
	   @Override
	   public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
		 Pattern pattern =Pattern.compile("^[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025a\u00b7\ufe55]+$");                            
		 Matcher matcher =pattern.matcher(source);
		 if (!matcher.matches()) {
		return "";
		 } else  {
		   return null;
		}
	   }
	  };
	  
	  /**
	   * The "*" allows an empty chunk. Pasting "ab-1" drops the whole chunk, not only the "-".
	   */
	  public static InputFilter alphanumFilter = new InputFilter() {
		   
		   @Override
		   public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			
			 Pattern pattern =Pattern.compile("^[a-zA-Z0-9]*$");                            // REGULAR Expression to validating only For Alphanumeric characters(0-9,a-z,A-Z)
			 Matcher matcher =pattern.matcher(source);
			 if (!matcher.matches()) {
			return "";
			 } else  {
			   return null;
			}
		   }
		  };
		  
		  
	  /**
	   * matches() requires the whole chunk to be free of a-z. "AB1" is accepted, while "ABc" is
	   * dropped entirely.
	   */
	  public static InputFilter lowerCaseFilter = new InputFilter() {
		   
		   @Override
		   public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			
			Pattern pattern =Pattern.compile("[^a-z]*$");                          // rejects input containing lowercase letters
			 Matcher matcher =pattern.matcher(source);
			 if (!matcher.matches()) {
			return "";                                                                    // if it dont matches the regular expr it return empty string
			 } else  {
			   return null;                                                                 // null accepts the entered characters
			}
		   }
		  };
	  
		  /**
		   * Mirror of lowerCaseFilter: any chunk containing A-Z is dropped whole.
		   */
		  public static InputFilter upperCaseFilter = new InputFilter() {
			   
			   @Override
			   public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
				 Pattern pattern =Pattern.compile("[^A-Z]*$");                         // rejects input containing uppercase letters
				 Matcher matcher =pattern.matcher(source);
				 if (!matcher.matches()) {
				return "";                                                                    // if it dont matches the regular expr it return empty string
				 } else  {
				   return null;                                                                 // null accepts the entered characters
				}
			   }
			  };
				  
			/**
			 * Checks only the inserted chunk, not the resulting text. "5" and "0" pass; "05" and a
			 * lone "-" are dropped, because a digit must follow the minus. So typing "-" as its
			 * own keystroke is rejected.
			 */
			public static InputFilter integerFilter = new InputFilter() {								//filter for integers and digit
				   
				  @Override
				  public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
					   Pattern pattern =Pattern.compile("^(0|-?[1-9][0-9]*)$");                 // REGULAR Expression to validating only nubers(not starting from zero)
														
					 Matcher matcher =pattern.matcher(source);
					 if (!matcher.matches()) {
					return "";                                                                    // if it dont matches the regular expr it return empty string
					 } else  {
					   return null;                                                                 // this null is used for to accept the entered characters
					}
				   }
				  };
	   
	    /**
	     * Appends the inserted chunk to the existing text (not at the insertion point), strips
	     * non-digits, reads the result as an amount in hundredths, and accepts it only when it
	     * lies between minValue and maxValue in either order.
	     */
	    public static InputFilter decimalFilter = new InputFilter() {
		private BigDecimal minValue, maxValue;
		
		 // Example: "12.34" becomes "1234", which parses to 1234 and divides to 12.34 at scale 2.
		 // A ParseException yields 0.
		 public BigDecimal parseAmount(String amount) {
		     try {
		        NumberFormat format = createFormat();
		        String cleanString = amount.replaceAll("[^\\d]", "");
		        Number number = format.parse(cleanString);
		        return new BigDecimal(number.doubleValue()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UNNECESSARY);
		     } catch (ParseException ex) {
		        return new BigDecimal(0);
		     }
		 }
		 
		 // Create a format instance for the default locale.
		 private NumberFormat createFormat() {
		    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
		    format.setMinimumFractionDigits(2);
		    return format;
		 }

		// Inclusive range check with bounds in either order, as in isInRange for ints.
		private boolean inRange(BigDecimal min, BigDecimal max, BigDecimal value) {
		int mi = max.compareTo(min);
		if (mi > 0) {
		return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
		}
		else {
		return value.compareTo(max) >= 0 && value.compareTo(min) <= 0;
		}
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
			// A NumberFormatException leaves valid false, so the chunk is dropped.
			boolean valid = false;
			try {
				BigDecimal result = new BigDecimal(0.0);
				String str = dest.toString() + source.toString();
			    result = parseAmount(str);
					
				valid = inRange(minValue, maxValue, result);}
			 	catch (NumberFormatException nfe) {}
				return valid ? null : "";
			}	
			
		};
		
		  
		    /**
		     * Drops every insertion. Deletions still take effect, since their source is already
		     * empty.
		     */
		    public static InputFilter blockFilter = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {

					return "";
				}
			};	
	
			/**
			 * Tests dest, the text before the change, against the pattern, so it judges the text
			 * already present rather than the result. With decimals 3, dest "12.34" passes but
			 * "12.345" fails, and then every insertion is dropped while deletions still apply. The
			 * pattern's empty alternative lets empty text pass.
			 */
			public class DecimalLengthFilter implements InputFilter {
				Pattern pattern=null;
				public DecimalLengthFilter(int decimals) {
					pattern=Pattern.compile("[-0-9]+((\\.[0-9]{0," + (decimals-1) + "})?)||(\\.)?");
				}
			   
			   @Override
			   public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
				   Matcher matcher =pattern.matcher(dest);
					 if (!matcher.matches()) {
						return "";
					} else  {
						return null;
					}
			   }
			  
			   
		 }
}
